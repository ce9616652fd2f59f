/*
 * Binds one order row: it shows the shop name, item count and total, maps the order's status
 * string to a status label and to the text, colour and visibility of two action buttons, and fills
 * a nested list of child orders through OrderChildAdapter. Taps on the buttons are routed by the
 * same status to a network call (cancel, balance then checkout, confirm receipt, delete,
 * after-sale lookup) or to another screen. Each request sends the token stored under "user_token",
 * and success is reported through toasts and EventBus messages; confirm and delete also remove the
 * order from the shared list. setData must run before any tap, because the handlers read dataBean
 * and list.
 */
package com.zalnofen.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.activity.CartConfirmOrderActivity;
import com.zalnofen.activity.ShouhouActivity;
import com.zalnofen.activity.TuikuanzhongActivity;
import com.zalnofen.activity.WupinPingjiaActivity;
import com.zalnofen.adapter.OrderChildAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ConfirmMessage;
import com.zalnofen.entity.OrderIdMessage;
import com.zalnofen.entity.OrderListBean;
import com.zalnofen.entity.SaleAfterDescEntity;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.fragment.SwithMessage;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps state from the last setData call; a recycled holder is rebound through setData, which
 * overwrites dataBean, list and mPosition and replaces all three click listeners.
 */
public class OneOrderHolder extends BaseViewHolder {
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.tv_shop_name)
    TextView tvShopName;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.rl)
    RelativeLayout rl;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_pay_message)
    TextView tvPayMessage;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.rl3)
    RelativeLayout rl3;
    @BindView(R.id.rl_body)
    RelativeLayout rlBody;
    @BindView(R.id.tv_show)
    TextView tvShow;

    /**
     * Created once per holder and reused across binds; setList replaces its rows each time, and
     * its selection state (chosen index, order id) drives the after-sale flow.
     */
    private final OrderChildAdapter orderChildAdapter;
    /**
     * Caller-supplied value passed on to the child adapter, sent to ShouhouActivity as f_position,
     * and compared with 0 and 3 in deliveryGoods to pick refresh flags.
     */
    private int mPosition;
    /**
     * Order bound by the last setData; click handlers and network callbacks read it when they run,
     * so a rebind changes which order they act on.
     */
    private OrderListBean.DataBean dataBean;
    /**
     * The same list object the caller passes in, not a copy, so removals in deliveryGoods and
     * orderDel change the caller's data.
     */
    private List<OrderListBean.DataBean> list;

    public OneOrderHolder(View itemView, Context context) {
        super(itemView, context);
        ButterKnife.bind(this, itemView);
        // The layout manager and child adapter are attached once here; later binds only swap the
        // adapter's data.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        orderChildAdapter = new OrderChildAdapter(context);
        recyclerView.setAdapter(orderChildAdapter);

    }

    /**
     * position indexes list. status must not be null, because switching on a null String throws
     * NullPointerException. Views are reached both through oneHolder and through this holder's own
     * fields, so oneHolder must be this holder for labels and listeners to land on the same row.
     */
    public void setData(OneOrderHolder oneHolder, int position, List<OrderListBean.DataBean> list, int mPosition) {
        this.list = list;
        this.mPosition = mPosition;
        dataBean = list.get(position);
        oneHolder.tvShopName.setText(dataBean.getUsername());
        String status = dataBean.getStatus();
        // The total is shown as the server returns it, marked as including shipping; no arithmetic
        // is done here.
        oneHolder.tvPayMessage.setText("共" + dataBean.getNum() + "件商品  合计: ¥" + dataBean.getTotal() + "(含运费)");
        // Reset on every bind so a recycled holder does not keep the selection-mode control left
        // by an earlier after-sale tap.
        tvShow.setVisibility(View.GONE);
        // Each case sets both buttons fully because holders are reused; for example status "2"
        // shows both, with tvPay labelled confirm receipt and tvCancle labelled apply for
        // after-sale. A status not listed leaves the buttons as the previous bind set them.
        switch (status) {
//            未支付
            case "0":
                // Unpaid: both buttons shown, tvPay styled as the filled submit button with white
                // text, tvCancle as the outlined one.
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvPay.setTextColor(Color.parseColor("#ffffff"));
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                oneHolder.tvStatus.setText("等待买家付款");
                oneHolder.tvCancle.setText("取消订单");
                oneHolder.tvPay.setText("立即付款");
                break;
//            已付款,未发货
            case "1":
                tvPay.setVisibility(View.VISIBLE);
                // The remind-to-ship button is hidden for this status, so only tvPay (after-sale)
                // can be tapped.
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                oneHolder.tvStatus.setText("卖家未发货");
                oneHolder.tvCancle.setText("提醒发货");
                oneHolder.tvPay.setText("申请售后");
                break;
            case "2":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.VISIBLE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#ffffff"));
                oneHolder.tvStatus.setText("卖家已发货");
                oneHolder.tvCancle.setText("申请售后");
                oneHolder.tvPay.setText("确认收货");
                break;
            case "4":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_real_name_et);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#666666"));
                oneHolder.tvStatus.setText("交易成功");
                oneHolder.tvCancle.setText("申请售后");
                oneHolder.tvPay.setText("删除订单");
                break;
            case "3":
                tvPay.setVisibility(View.VISIBLE);
                tvCancle.setVisibility(View.GONE);
                tvPay.setBackgroundResource(R.drawable.shape_submit_button);
                tvCancle.setBackgroundResource(R.drawable.shape_real_name_et);
                tvPay.setTextColor(Color.parseColor("#ffffff"));
                oneHolder.tvStatus.setText("卖家已发货");
                oneHolder.tvCancle.setText("申请售后");
                oneHolder.tvPay.setText("立即评价");
                break;
            // Statuses "-1", "-2" and "-9" differ only in the status text; each shows the delete
            // button alone.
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
            default:
                break;
        }

        // The listeners capture status and position from this bind; setOnClickListener replaces
        // any earlier listener, so a rebind never leaves two handlers on a button.
        oneHolder.tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "0" and "2" act here; "3" and "1" do nothing, and for the remaining
                // statuses this button is hidden.
                switch (status) {
                    case "0":
                        cancelorder(dataBean.getOrderNo(), position);
                        break;
                    case "2":
                        shenQingShouHou(oneHolder.tvCancle);
                        break;
                    case "3":

                        break;
                    case "1":
                }
            }
        });
        // tvShow is visible only in after-sale selection mode; tapping it puts the after-sale
        // label back on whichever button this status uses, which returns shenQingShouHou to its
        // first step, then hides the selection in the child list.
        oneHolder.tvShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (status) {
                    case "2":
                        oneHolder.tvCancle.setText("申请售后");
                        break;
                    case "1":
                        oneHolder.tvPay.setText("申请售后");
                        break;
                    default:
                        break;
                }
                orderChildAdapter.setHidden();
                tvShow.setVisibility(View.GONE);
            }
        });
        oneHolder.tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status "0" pays in two steps: getMoney fetches the balance first, and only its
                // success opens checkout through goToPay.
                switch (status) {
                    case "0":
                        getMoney(position);
                        break;
                    case "2":
                        deliveryGoods(dataBean.getOrderNo(), position);
                        break;
                    case "3":
                        startOrderCommnet(position);
                        break;
                    case "1":
                        shenQingShouHou(oneHolder.tvPay);
                        break;
                    case "4":
                        orderDel(dataBean.getOrderNo(), position);
                        break;
                    // Cancelled and timed-out orders share the delete action with completed ones
                    // (status "4").
                    case "-2":
                    case "-1":
                    case "-9":
                        orderDel(dataBean.getOrderNo(), position);
                        break;
                }
            }
        });
        // Child rows are filled after the listeners are set; the adapter also receives the order
        // number and mPosition.
        orderChildAdapter.setList(dataBean.getChildOrder(), dataBean.getOrderNo(), mPosition);

    }

    // First tap switches the list into selection mode, second tap ("确定") submits the chosen item
    private void shenQingShouHou(TextView tvShouHou) {
        // The button's label is the only state this two-step flow keeps; the tvShow handler and a
        // rebind both put the first-step label back.
        if (tvShouHou.getText().equals("申请售后")) {
            OrderListBean.DataBean.ChildOrderBean childOrderBean = dataBean.getChildOrder().get(orderChildAdapter.getChooseIndex());
            tvShouHou.setText("确定");
            orderChildAdapter.setShow();
            tvShow.setVisibility(View.VISIBLE);
        } else {
            // Uses the adapter's order id for the chosen child row, not the parent order number.
            getSaleAfterDesc(orderChildAdapter.getOrderId());
        }
    }

    /**
     * Sends token and order_id; on code 200 the returned returnStatus picks a screen: "0" opens
     * ShouhouActivity, "1" to "3" open TuikuanzhongActivity. Any other returnStatus opens nothing,
     * and a non-200 code only shows the server's msg.
     */
    public void getSaleAfterDesc(String order_id) {
        String token = PreferenceUtil.getPrefString(mContext, "user_token", "");
        HashMap<String, String> map = new HashMap();
        map.put("token", token);
        map.put("order_id", order_id);
        // The request is tagged with this holder object, the tag by which OkGo can cancel
        // requests.
        OkGo.<String>post(UrlConst.SaleAfterDesc)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // The body is read twice: org.json checks code first, and Gson
                                // maps the whole body to SaleAfterDescEntity only once the code is
                                // 200.
                                SaleAfterDescEntity saleAfterDescEntity = new Gson().fromJson(response.body(), SaleAfterDescEntity.class);
                                SaleAfterDescEntity.DataBean data = saleAfterDescEntity.getData();
                                String returnStatus =data.getReturnStatus();
                                switch (returnStatus){
                                    case "0":
                                        Intent intent = new Intent(mContext, ShouhouActivity.class);
                                        intent.putExtra("order_id", orderChildAdapter.getOrderId());
                                        // ShouhouActivity gets the chosen child order's id
                                        // together with the parent order's total.
                                        intent.putExtra("order_money", dataBean.getTotal());
                                        intent.putExtra("f_position", mPosition);
                                        mContext.startActivity(intent);
                                        break;
                                    case "1":
                                    case "2":
                                    case "3":
                                        // Statuses "1" to "3" share one screen; the amount sent
                                        // here is the server's realAmount, not the order total.
                                        Intent refundIntent = new Intent(mContext, TuikuanzhongActivity.class);
                                        refundIntent.putExtra("tuikuan_reason", data.getReturnText());
                                        refundIntent.putExtra("order_money", data.getRealAmount());
                                        refundIntent.putExtra("return_status", data.getReturnStatus());
                                        mContext.startActivity(refundIntent);
                                        break;
                                }

                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON only prints a stack trace; the user sees nothing.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network or HTTP failures are only logged.
                        Log.e("money", "onfail: " + response.getException());
                    }
                });
    }


    /**
     * Builds a ShopEntity for the whole order: total, order number, pay flag set, and one entry
     * per child order with name, count, amount, cover, attribute text and id. It is posted as a
     * sticky event before the activity starts, so CartConfirmOrderActivity can still receive it
     * after it registers with EventBus.
     */
    private void goToPay(int position, String yMoney) {
        Intent intent = new Intent(mContext, CartConfirmOrderActivity.class)
                .putExtra("tag", "1")
                .putExtra("add", "add");
        // Reads list when the balance response arrives, not when the button was tapped.
        OrderListBean.DataBean orderBean = list.get(position);
        ShopEntity shopEntity = new ShopEntity();
        List<ShopEntity.DataBean> dataBeen = new ArrayList<>();
        shopEntity.setData(dataBeen);
        String totalPrice = orderBean.getTotal();
        shopEntity.setTotalMoney(totalPrice);
        shopEntity.setOrder_no(orderBean.getOrderNo());
        shopEntity.setPay(true);
        for (int i = 0; i < orderBean.getChildOrder().size(); i++) {
            // This local dataBean shadows the field; the bound order is left untouched.
            ShopEntity.DataBean dataBean = new ShopEntity.DataBean();
            OrderListBean.DataBean.ChildOrderBean childOrderBean = orderBean.getChildOrder().get(i);
            // Colour is always blank; the attribute text goes into content instead.
            dataBean.setColor("");
            dataBean.setName(childOrderBean.getGoodsTitle());
            dataBean.setNum(childOrderBean.getNum());
            dataBean.setMoney(childOrderBean.getRealAmount());
            dataBean.setPic(childOrderBean.getGoodsCover());
            dataBean.setContent(childOrderBean.getAttrTitle());
            dataBean.setId(childOrderBean.getId());
            shopEntity.getData().add(dataBean);
        }
        EventBus.getDefault().postSticky(shopEntity);
        // yMoney is the balance string that getMoney received.
        intent.putExtra("Ybi", yMoney);
        mContext.startActivity(intent);
    }

    /**
     * Cancels by order number; on code 200 it posts a SwithMessage with position 1 and the zero
     * flag set for subscribers. Unlike delete and confirm, it does not change the local list.
     */
    public void cancelorder(String order_no, int position) {
        String token = PreferenceUtil.getPrefString(mContext, "user_token", "");

        OkGo.<String>post(UrlConst.CancelOrder)
                .tag(this)
                .params("token", token)
                .params("order_no", order_no)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
                                SwithMessage switchMessage = new SwithMessage();
                                switchMessage.setCode(200);
                                switchMessage.setPosition(1);
                                switchMessage.setZero(true);
                                EventBus.getDefault().post(switchMessage);
                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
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
     * Fetches the user's balance and, on code 200, hands the "data" value with the row index to
     * goToPay; otherwise the server's msg is shown.
     */
    public void getMoney(int position) {
        String token = PreferenceUtil.getPrefString(mContext, "user_token", "");
        HashMap<String, String> map = new HashMap();
        map.put("token", token);
        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // getString returns the value as a string even when the JSON holds
                                // a number.
                                String yMoney = jsonObject.getString("data");
                                goToPay(position, yMoney);
                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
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

    /*
    确认收货
     */
    public void deliveryGoods(String order_no, int position) {
        // Confirms receipt by order number; on success the order leaves the local list and two
        // events go out: a SwithMessage with position 4, whose flags depend on mPosition, and a
        // ConfirmMessage.
        String token = PreferenceUtil.getPrefString(mContext, "user_token", "");
        HashMap<String, String> map = new HashMap();
        map.put("token", token);
        map.put("order_no", order_no);
        OkGo.<String>post(UrlConst.DeliveryGoods)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
                                // Removed by its number: an earlier removal may have moved it
                                // from the row index it was bound at.
                                for (int i = 0; i < list.size(); i++) {
                                    if (order_no.equals(list.get(i).getOrderNo())) list.remove(i);
                                }
                                SwithMessage switchMessage = new SwithMessage();
                                switchMessage.setCode(200);
                                switchMessage.setPosition(4);
                                // Example: mPosition 0 sets zeroDelete and three, mPosition 3 sets
                                // zero and threeDelete; any other value posts the message with
                                // neither pair set.
                                if (mPosition == 0) {
                                    switchMessage.setZeroDelete(true);
                                    switchMessage.setThree(true);
                                } else if (mPosition == 3) {
                                    switchMessage.setZero(true);
                                    switchMessage.setThreeDelete(true);
                                }
                                EventBus.getDefault().post(switchMessage);
                                // Posted after the SwithMessage, with the same code 200 and
                                // position 4.
                                ConfirmMessage confirmMessage = new ConfirmMessage();
                                confirmMessage.setCode(200);
                                confirmMessage.setPosition(4);
                                EventBus.getDefault().post(confirmMessage);
                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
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

    /*
    删除订单
     */
    public void orderDel(String order_no, int position) {
        // Deletes by order number; rows with status "4", "-1", "-2" or "-9" reach here from tvPay.
        String token = PreferenceUtil.getPrefString(mContext, "user_token", "");
        HashMap<String, String> map = new HashMap();
        map.put("token", token);
        map.put("order_no", order_no);
        OkGo.<String>post(UrlConst.OrderDel)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
                                // The row is removed locally, by its number, then zeroDelete tells
                                // subscribers to refresh tab 0. Which tab the order was shown in is
                                // not checked.
                                for (int i = 0; i < list.size(); i++) {
                                    if (order_no.equals(list.get(i).getOrderNo())) list.remove(i);
                                }
                                SwithMessage switchMessage = new SwithMessage();
                                switchMessage.setCode(200);
                                switchMessage.setZeroDelete(true);
                                EventBus.getDefault().post(switchMessage);
                            } else {
                                ToastUtil.showShort(mContext, jsonObject.getString("msg"));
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
     * Packs every child order of the row at position into an OrderIdMessage, posts it sticky so
     * WupinPingjiaActivity can receive it after it registers, then opens that screen. An order
     * with no child orders posts an empty list.
     */
    public void startOrderCommnet(int position) {
        Intent intent = new Intent(mContext, WupinPingjiaActivity.class);
        OrderIdMessage orderIdMessage = new OrderIdMessage();
        List<OrderIdMessage.DataBean> dataBeen = new ArrayList<>();
        orderIdMessage.setCode(200);
        for (int i = 0; i < list.get(position).getChildOrder().size(); i++) {
            OrderIdMessage.DataBean data = new OrderIdMessage.DataBean();
            OrderListBean.DataBean.ChildOrderBean childOrderBean = list.get(position).getChildOrder().get(i);
            // order_id takes the child order's id, not the parent order number.
            data.setOrder_id(childOrderBean.getId());
            data.setPic(childOrderBean.getGoodsCover());
            data.setContent(childOrderBean.getAttrTitle());
            data.setTitle(childOrderBean.getGoodsTitle());
            dataBeen.add(data);
        }
        orderIdMessage.setData(dataBeen);
        EventBus.getDefault().postSticky(orderIdMessage);
        mContext.startActivity(intent);
    }
}
