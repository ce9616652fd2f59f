/*
 * Shows the detail of one order and lets the buyer act on it according to its status. The order
 * number from the launching intent is posted to the order-detail endpoint on first setup and again
 * on every restart. Each successful load fills the receiver, merchant, item list and total line,
 * then calls dealWithContent, which relabels the two action buttons and re-registers their click
 * listeners for that status. The listeners start network actions (pay, cancel, confirm receipt,
 * delete, after-sale lookup) or hand data to other screens through sticky EventBus posts. Finished
 * actions post SwithMessage or ConfirmMessage events for other screens to react to, and dataBean
 * holds the last loaded order for all handlers.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.adapter.OrderDetailAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ConfirmMessage;
import com.zalnofen.entity.OrderDetailBean;
import com.zalnofen.entity.OrderIdMessage;
import com.zalnofen.entity.SaleAfterDescEntity;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.fragment.SwithMessage;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which declares the getLayout, initView, initData and initEvents hooks
 * overridden here and supplies mImmersionBar.
 */
public class OrderDetailActivity extends BaseActivity {


    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv1)
    CircleImageView iv1;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_talk)
    TextView tvTalk;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_payMessage)
    TextView tvPayMessage;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    /**
     * Shows the child orders and holds the after-sale selection mode; its getOrderId result is
     * what the after-sale lookup sends.
     */
    private OrderDetailAdapter adapter;
    /**
     * Read once from the intent; every order-level request below sends this same value.
     */
    private String order_no;
    /**
     * Last successfully loaded order. It stays null until the first load succeeds, and the click
     * listeners that read it are only registered after that point.
     */
    private OrderDetailBean.DataBean dataBean;
    /**
     * Shared Glide options for the merchant avatar: high load priority and a fallback image when
     * loading fails.
     */
    RequestOptions options;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    /**
     * Position passed in by the caller, -1 when absent; it is only forwarded to ShouhouActivity.
     */
    int mPosition;
    @BindView(R.id.tv_show)
    TextView tvShow;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rl3)
    RelativeLayout rl3;

    @Override
    public int getLayout() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses topView as the status-bar spacer and asks for dark status-bar icons, with 0.2 as
        // the second argument for when dark icons are not available.
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {

        order_no  = getIntent().getStringExtra("order_no");
        // The -1 default means a missing extra is still forwarded unchanged to ShouhouActivity
        // later.
        mPosition = getIntent().getIntExtra("f_position", -1);
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.hot);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Turns off the list's own nested scrolling so that any scrolling parent in the layout
        // handles scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new OrderDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        // First load; onRestart repeats it so the screen follows changes made elsewhere.
        getOrderDetail();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from payment, after-sale or review screens reloads the order, so the status,
        // button labels and listeners match the server state again.
        getOrderDetail();
    }

    /**
     * Tapping the view with id space closes the screen.
     */
    @OnClick(R.id.space)
    public void onViewClicked() {
        finish();
    }


    /**
     * Fetches the order by token and order number and redraws the whole screen from the response.
     * A response code other than 200 only shows the server's msg, a body that fails JSON parsing
     * is only printed, and a network error is only logged, so in each of those cases the screen
     * keeps whatever it showed before.
     */
    public void getOrderDetail() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The token comes from preferences under user_token, and an empty string is sent when none
        // is stored.
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("order_no", order_no);
        OkGo.<String>post(UrlConst.OrderDetail)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            // The body is parsed twice: once as a JSONObject to read code and msg,
                            // and again with Gson into OrderDetailBean only when code is 200.
                            if (jsonObject.getInt("code") == 200) {
                                OrderDetailBean orderDetailBean = new Gson().fromJson(response.body(), OrderDetailBean.class);
                                // Assigned before dealWithContent so that listeners registered
                                // there see this order.
                                dataBean = orderDetailBean.getData();
                                tvTip.setText(dataBean.getStatusTag());
                                tvName.setText("收货人: " + dataBean.getUsername());
                                tvAddress.setText(dataBean.getAddress());
                                tvMobile.setText(dataBean.getMobile());
                                // The merchant object is dereferenced without a check, so the
                                // response is expected to include it.
                                OrderDetailBean.DataBean.MerchantBean merchant = dataBean.getMerchant();
                                tvShopName.setText(merchant.getUsername());
                                // The avatar URL is PICTURE_ADDRESS followed by the merchant's
                                // avatar path. The application context keeps the load tied to the
                                // app's lifecycle rather than this activity's.
                                Glide.with(getApplicationContext()).load(UrlConst.PICTURE_ADDRESS + merchant.getAvatar()).apply(options).into(iv1);
                                adapter.setList(dataBean.getChildOrder());
                                //0.等待付款 1.未发货，2.未收货 3.已收货
                                String status = dataBean.getStatus();
                                // Status drives both the labels and the meaning of the button
                                // taps, so it must run after dataBean is set.
                                dealWithContent(status);
                                // Example: num 3 and total "59.00" produce "共3件商品  合计:
                                // ¥59.00(含运费)". Both values are inserted as returned, with no
                                // formatting.
                                tvPayMessage.setText("共" + dataBean.getNum() + "件商品" + "  合计: ¥" + dataBean.getTotal() + "(含运费)");
                            } else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }

                });

    }

    private void dealWithContent(String status) {
        // Sets which buttons show, their background, text colour and labels for the given status.
        // tvPay is visible in every listed case, and tvCancle only for "0" and "2". A null status
        // would throw a NullPointerException from this string switch.
        switch(status) {
            // Awaiting payment: both buttons show, pay in the filled white-text style and cancel
            // in the outlined style.
            case "0":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvPay.setTextColor(Color.WHITE);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvStatus.setText("等待买家付款");
                tvCancle.setText("取消订单");
                tvPay.setText("立即付款");
                break;
            // Not yet shipped: only tvPay shows, in grey text, and it starts the after-sale flow.
            // tvCancle's label is set but the view is hidden.
            case "1":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                tvStatus.setText("卖家未发货");
                tvCancle.setText("提醒发货");
                tvPay.setText("申请售后");
                break;
            // Shipped: tvPay confirms receipt and tvCancle starts the after-sale flow.
            case "2":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.WHITE);
                tvStatus.setText("卖家已发货");
                tvCancle.setText("申请售后");
                tvPay.setText("确认收货");
                break;
            // The status text matches case "2", but tvPay leads to the review screen and tvCancle
            // is hidden.
            case "3":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.WHITE);
                tvStatus.setText("卖家已发货");
                tvCancle.setText("申请售后");
                tvPay.setText("立即评价");
                break;
            // Completed: tvPay deletes the order in the grey outlined style.
            case "4":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                tvStatus.setText("交易成功");
                tvCancle.setText("申请售后");
                tvPay.setText("删除订单");
                break;
            // Cases "-2", "-1" and "-9" give the same buttons, a grey delete button only, and
            // differ only in the status text.
            case "-2":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvStatus.setText("卖家取消订单");
                tvCancle.setText("取消订单");
                tvPay.setText("删除订单");
                break;
            case "-1":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvStatus.setText("买家取消订单");
                tvCancle.setText("取消订单");
                tvPay.setText("删除订单");
                break;
            case "-9":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvStatus.setText("系统超时自动关闭");
                tvCancle.setText("取消订单");
                tvPay.setText("删除订单");
                break;
            // An unlisted status leaves the buttons as the previous load set them, and the
            // listeners below then do nothing for tvCancle or tvPay.
            default:
                break;
        }
        // The body is made visible here, so it only appears after a successful load.
        llBody.setVisibility(View.VISIBLE);
        // Each load replaces the listeners, and each one captures this call's status, so a tap
        // acts on the most recently loaded status.
        tvCancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch(status) {
                    // Awaiting payment: cancel the order on the server.
                    case "0":
                        cancelorder(order_no);
                        break;
                    case "1":
                        break;
                    // Shipped: tvCancle carries the two-step after-sale flow, tvPay does for "1".
                    case "2":
                        shenQingShouHou(tvCancle);
                        break;
                    case "3":
                        break;
                    case "4":
                        break;
                    case "-2":
                        break;
                    case "-1":
                        break;
                    case "-9":
                        break;
                    default:
                        break;
                }
            }
        });
        // tvShow leaves selection mode. For "1" and "2" it restores the after-sale label on
        // whichever button holds the flow, so shenQingShouHou treats the next tap as a fresh
        // start.
        tvShow.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                switch(status) {
                    case "1":
                        tvPay.setText("申请售后");
                        break;
                    case "2":
                        tvCancle.setText("申请售后");
                        break;
                    default:
                        break;
                }
                // Hides the selection state in the adapter, the reverse of setShow in
                // shenQingShouHou.
                adapter.setHidden();
                tvShow.setVisibility(View.GONE);
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // "0" fetches the amount needed before opening payment, "1" runs after-sale, "2"
                // confirms receipt, "3" opens review, and the closed or finished states delete the
                // order.
                switch(status) {
                    case "0":
                        getMoney();
                        break;
                    case "1":
                        shenQingShouHou(tvPay);
                        break;
                    case "2":
                        deliveryGoods(order_no);
                        break;
                    case "3":
                        startOrderCommnet();
                        break;
                    case "4":
                        orderDel(order_no);
                        break;
                    case "-2":
                        orderDel(order_no);
                        break;
                    case "-1":
                        orderDel(order_no);
                        break;
                    case "-9":
                        orderDel(order_no);
                        break;
                    default:
                        break;
                }
            }
        });
        // Opens the shop chat for this order's merchant. It reads the first child order's goods
        // id, so the order must contain at least one child order. The avatar extra is sent empty
        // and type_style as "1".
        tvTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OrderDetailActivity.this, ChatShopActivity.class);
                intent.putExtra("aid", dataBean.getMerchant().getId());
                intent.putExtra("aavatar", "");
                intent.putExtra("aname", dataBean.getMerchant().getUsername());
                intent.putExtra("goods_id", dataBean.getChildOrder().get(0).getGoodsId());
                intent.putExtra("type_style", "1");
                startActivity(intent);
            }
        });
    }

    // First tap switches the list into selection mode; the next tap opens the after-sale flow for the selected item.
    private void shenQingShouHou(TextView tvShouHou) {
        // The button's own label is the state: "申请售后" means selection mode is off, so the tap
        // turns it on and the label becomes "确定". Any other label means a selection is being
        // confirmed.
        if (tvShouHou.getText().equals("申请售后")) {
            tvShouHou.setText("确定");
            adapter.setShow();
            tvShow.setVisibility(View.VISIBLE);
        } else {
            // When the adapter returns "1", nothing is requested. Any other value is sent as the
            // order id to look up.
            if(!adapter.getOrderId().equals("1")){
                getSaleAfterDesc(adapter.getOrderId());
            }
        }

    }


    /**
     * Looks up the after-sale state of one child order and opens the screen that fits it. "0"
     * opens ShouhouActivity to start a request, "1", "2" and "3" open TuikuanzhongActivity, and
     * any other value does nothing. Non-200 codes show the server msg.
     */
    public void getSaleAfterDesc(String order_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("order_id", order_id);
        OkGo.<String>post(UrlConst.SaleAfterDesc)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                SaleAfterDescEntity descEntity = new Gson().fromJson(response.body(), SaleAfterDescEntity.class);
                                SaleAfterDescEntity.DataBean data = descEntity.getData();
                                String returnStatus = data.getReturnStatus();
                                // The same return_status value is passed to TuikuanzhongActivity,
                                // which is how cases "1" to "3" share one target screen.
                                switch(returnStatus) {
                                    case "0":
                                        Intent intent = new Intent(OrderDetailActivity.this, ShouhouActivity.class);
                                        // The order id is read from the adapter again when the
                                        // response arrives, not taken from the order_id parameter.
                                        intent.putExtra("order_id", adapter.getOrderId());
                                        // The real amount comes from the after-sale response, not
                                        // from the loaded order.
                                        intent.putExtra("order_money", data.getRealAmount());
                                        intent.putExtra("f_position", mPosition);
                                        startActivity(intent);
                                        break;
                                    case "1":
                                        Intent refundingIntent = new Intent(OrderDetailActivity.this, TuikuanzhongActivity.class);
                                        refundingIntent.putExtra("tuikuan_reason", data.getReturnText());
                                        refundingIntent.putExtra("order_money", data.getRealAmount());
                                        refundingIntent.putExtra("return_status", data.getReturnStatus());
                                        startActivity(refundingIntent);
                                        break;
                                    case "2":
                                        Intent refundedIntent = new Intent(OrderDetailActivity.this, TuikuanzhongActivity.class);
                                        refundedIntent.putExtra("tuikuan_reason", data.getReturnText());
                                        refundedIntent.putExtra("order_money", data.getRealAmount());
                                        refundedIntent.putExtra("return_status", data.getReturnStatus());
                                        startActivity(refundedIntent);
                                        break;
                                    case "3":
                                        Intent refusedIntent = new Intent(OrderDetailActivity.this, TuikuanzhongActivity.class);
                                        refusedIntent.putExtra("tuikuan_reason", data.getReturnText());
                                        refusedIntent.putExtra("order_money", data.getRealAmount());
                                        refusedIntent.putExtra("return_status", data.getReturnStatus());
                                        startActivity(refusedIntent);
                                        break;
                                    default:
                                            break;
                                }
                            }else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }

                });

    }


    /**
     * Rebuilds the order as a ShopEntity and opens the confirm-order screen in pay mode. Each
     * child order becomes one item with its title, count, real amount, cover, attribute text and
     * goods id, and colour is left empty. Total and order number come from the loaded order, so
     * dataBean must be set.
     */
    private void goToPay(String yMoney) {
        // The "tag" extra is set to "1" for CartConfirmOrderActivity.
        Intent intent = new Intent(OrderDetailActivity.this, CartConfirmOrderActivity.class).putExtra("tag", "1");
        ShopEntity shopEntity = new ShopEntity();
        List<ShopEntity.DataBean> dataBeen = new ArrayList<>();
        shopEntity.setData(dataBeen);
        String totalPrice = dataBean.getTotal();
        shopEntity.setTotalMoney(totalPrice);
        shopEntity.setOrder_no(order_no);
        // Marks the entity as paying an existing order, whose number is set just above.
        shopEntity.setPay(true);
        for (int i = 0; i < dataBean.getChildOrder().size(); i++) {
            ShopEntity.DataBean shopBean = new ShopEntity.DataBean();
            OrderDetailBean.DataBean.ChildOrderBean childOrderBean = dataBean.getChildOrder().get(i);
            shopBean.setColor("");
            shopBean.setName(childOrderBean.getGoodsTitle());
            shopBean.setNum(childOrderBean.getNum());
            shopBean.setMoney(childOrderBean.getRealAmount());
            shopBean.setPic(childOrderBean.getGoodsCover());
            shopBean.setContent(childOrderBean.getAttrTitle());
            shopBean.setId(childOrderBean.getGoodsId());
            shopEntity.getData().add(shopBean);
        }
        // Posted sticky before the activity starts, so the confirm screen can receive the entity
        // when it subscribes.
        EventBus.getDefault().postSticky(shopEntity);
        // yMoney is the data string returned by the Money request, passed through unchanged.
        intent.putExtra("Ybi", yMoney);
        startActivity(intent);

    }
    /**
     * Cancels the order. On code 200 it shows the server message, posts a SwithMessage with code
     * 200, zero set and position 1, then closes this screen. Other codes only show the msg.
     */
    public void cancelorder(String order_no) {
        OkGo.<String>post(UrlConst.CancelOrder)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("order_no", order_no)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                                SwithMessage swithMessage = new SwithMessage();
                                swithMessage.setCode(200);
                                swithMessage.setZero(true);
                                swithMessage.setPosition(1);
                                EventBus.getDefault().post(swithMessage);
                                finish();
                            } else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("modifybeizhu", "onfail: " + response.getException());
                    }

                });

    }


    /**
     * Requests the amount for the current token and, on code 200, passes its data field to
     * goToPay. Payment is only opened after this request succeeds.
     */
    public void getMoney() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));

        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                // getString returns the data value as text whatever its JSON type,
                                // and that text is passed on as is.
                                String yMoney = jsonObject.getString("data");
                                goToPay(yMoney);
                            } else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }

                });

    }


    /**
     * Confirms receipt. On code 200 it posts a SwithMessage with position 4 and the three and zero
     * flags set, plus a ConfirmMessage with position 4, then closes this screen.
     */
    public void deliveryGoods(String order_no) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("order_no", order_no);

        OkGo.<String>post(UrlConst.DeliveryGoods)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                                SwithMessage swithMessage = new SwithMessage();
                                swithMessage.setCode(200);
                                swithMessage.setPosition(4);
                                swithMessage.setThree(true);
                                swithMessage.setZero(true);
                                EventBus.getDefault().post(swithMessage);

                                ConfirmMessage confirmMessage = new ConfirmMessage();
                                confirmMessage.setCode(200);
                                confirmMessage.setPosition(4);
                                EventBus.getDefault().post(confirmMessage);

                                finish();
                            } else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }

                });

    }

    /**
     * Deletes the order. On code 200 it shows the message and posts a SwithMessage with code 200
     * and zeroDelete set. Unlike cancel and confirm receipt, it does not call finish.
     */
    public void orderDel(String order_no) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("order_no", order_no);

        OkGo.<String>post(UrlConst.OrderDel)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                                SwithMessage swithMessage = new SwithMessage();
                                swithMessage.setCode(200);
                                swithMessage.setZeroDelete(true);
                                EventBus.getDefault().post(swithMessage);
                            } else {
                                ToastUtil.showShort(OrderDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }

                });

    }




    /**
     * Opens the review screen with one OrderIdMessage entry per child order, holding its id,
     * cover, attribute text and title. The message is posted sticky before the activity starts so
     * that screen can read it on arrival.
     */
    public void startOrderCommnet() {
        Intent intent = new Intent(OrderDetailActivity.this, WupinPingjiaActivity.class);
        OrderIdMessage orderIdMessage = new OrderIdMessage();
        List<OrderIdMessage.DataBean> orderBean = new ArrayList<>();
        orderIdMessage.setCode(200);
        for (int i = 0; i < dataBean.getChildOrder().size(); i++){
            OrderIdMessage.DataBean data = new OrderIdMessage.DataBean();
            OrderDetailBean.DataBean.ChildOrderBean childOrderBean = dataBean.getChildOrder().get(i);
            data.setOrder_id(childOrderBean.getId());
            data.setPic(childOrderBean.getGoodsCover());
            data.setContent(childOrderBean.getAttrTitle());
            data.setTitle(childOrderBean.getGoodsTitle());
            orderBean.add(data);
        }
        orderIdMessage.setData(orderBean);
        EventBus.getDefault().postSticky(orderIdMessage);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }
}
