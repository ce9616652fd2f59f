/*
 * Confirms a shop order and pays for it through Alipay, WeChat Pay or the account balance. A
 * sticky ShopEntity event from EventBus fills the item list and total, and the recipient comes
 * from getDefaultAddress or from an AddressActivity result. The first buy press posts the order to
 * UrlConst.OrderAdd to get a batch order number, then buy and sendNet post it to UrlConst.OrderPay
 * with the chosen pay_type. Balance payment adds a password dialog and an is_money_pay check
 * before that post. Results from the Alipay thread, WeChat events and the balance reply all end in
 * handler, which opens either the success screen or the order list.
 */
package com.zalnofen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnofen.R;
import com.zalnofen.adapter.ConfimOrderAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.DefaultAddressBean;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreConfirmOrderActivity extends BaseActivity {

    /**
     * Passed to the immersion bar in initImmersionBar as the view that occupies the status bar
     * area.
     */
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_address)
    ImageView ivAddress;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_allprice)
    TextView tvAllPrice;
    /**
     * The selected state of these three images is the payment choice; buy and sendNet read
     * isSelected() rather than pay_type to pick their branch, so onClick keeps exactly one
     * selected.
     */
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;
    /**
     * Null until a default address has loaded.
     */
    private DefaultAddressBean.DataBean data;
    private ConfimOrderAdapter adapter;
    private MProgressDialog mMProgressDialog;
    /**
     * Its queue is emptied whenever mMProgressDialog is dismissed, by touch outside or by code.
     */
    private Handler dialogHandler = new Handler();

    /**
     * Recipient fields sent by getGoodsAttr. They are filled by the default address reply or by
     * onActivityResult; address stays null until one of those runs, and getGoodsAttr refuses to
     * order while it is null.
     */
    String username;
    String mobile;
    String address;

    private IWXAPI api;

    /**
     * Payment parameters built by buy and kept as a field so isMoneyPay can hand the same map to
     * sendNet once the balance password is accepted.
     */
    private HashMap<String, String> mHashMap;
    private AlipayData alipayData;
    private WxPaySign wxPaySign;
    /**
     * "1" for Alipay, "2" for WeChat, "3" for balance; set together with the image selection in
     * onClick and sent to OrderPay.
     */
    private String pay_type;
    private ShopEntity shopEntity;
    /**
     * The cart total from ShopEntity. It is shown in the password dialog, sent to is_money_pay and
     * passed to the success screen as pay_money.
     */
    private String money;
    /**
     * Read from the "Ybi" intent extra and shown by ZhifuDialog next to the order cost.
     */
    private String yMoney;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_confirm_order;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        // Alipay is preselected here so the image state matches the initial pay_type of "1".
        getDefaultAddress();
        configDialogDefault();
        ivAli.setSelected(true);
        pay_type = "1";
        // sendNet later uses this instance to send the WeChat PayReq.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");

        yMoney = getIntent().getStringExtra("Ybi");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, and EventBus throws if the same
        // subscriber registers twice, so registration is checked first; the first registration
        // also delivers the sticky ShopEntity to onShopEvent.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Touching outside cancels the progress dialog. Any dismissal clears whatever is queued on
     * dialogHandler.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        dialogHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }


    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }


    /**
     * The three payment images behave like radio buttons; the address row opens AddressActivity
     * for a result, and the buy button either pays an order already placed or places a new one.
     */
    @OnClick({R.id.title_back, R.id.iv_ali, R.id.iv_wechat, R.id.iv_yue, R.id.rl_address, R.id.tv_buy})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_ali:
                pay_type = "1";
                ivAli.setSelected(true);
                ivWechat.setSelected(false);
                ivYue.setSelected(false);
                break;
            case R.id.iv_wechat:
                pay_type = "2";
                ivAli.setSelected(false);
                ivWechat.setSelected(true);
                ivYue.setSelected(false);
                break;
            case R.id.iv_yue:
                pay_type = "3";
                ivAli.setSelected(false);
                ivWechat.setSelected(false);
                ivYue.setSelected(true);
                break;
            case R.id.rl_address:
                Intent intent = new Intent(this, AddressActivity.class);
                intent.putExtra("tag", "1");
                // AddressActivity gets tag "1"; onActivityResult reads its reply by result code,
                // not by this request code.
                startActivityForResult(intent,1);
                break;
            case R.id.tv_buy:
                // isXiaDan becomes true only after OrderAdd succeeds, so a second press pays the
                // same batch_order_no instead of creating another order.
                if (isXiaDan) {
                    buy(batch_order_no);
                }else {
                    getGoodsAttr();
                }

                break;
        }

    }

    /**
     * Builds the OrderPay parameters, then branches: Alipay and WeChat post at once through
     * sendNet, while balance payment needs a password first and continues later in
     * handleSomethingElse and isMoneyPay.
     */
    private void buy(String batch_order_no) {

        mHashMap = new HashMap<>();
        mHashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        mHashMap.put("batch_order_no", batch_order_no);
        mHashMap.put("pay_type", pay_type);

        if (ivYue.isSelected()) {
            // A stored "paypassword" of "0" stops the payment and offers a jump to
            // SettingActivity; cancelling leaves the order placed but unpaid.
            if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("请设置密码");
                alertDialog.setMessage("请到设直接界面设置密码");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startActivity(new Intent(StoreConfirmOrderActivity.this, SettingActivity.class));
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {
                // The dialog shows the order cost from money and the balance from yMoney.
                ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                zhifuDialog.setInitMessage("商品费用", money, yMoney);
                zhifuDialog.show();

                // The window attributes are read and changed after show(), and the dialog is
                // resized to wrap its content.
                WindowManager.LayoutParams lp = zhifuDialog.getWindow().getAttributes();
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                zhifuDialog.getWindow().setAttributes(lp);
            }

        } else {
            sendNet(mHashMap);
        }

    }

    /**
     * toggleSoftInput flips the keyboard state rather than only closing it, so this is called just
     * after password entry, when the keyboard is expected to be open.
     */
    public void hideKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Password carried by the last SuccessMessage with code 200; isMoneyPay sends it as
     * pay_password.
     */
    private String inputPwd;

    /**
     * Uses the default POSTING thread mode, so it runs on the thread that posted the event. A code
     * of 200 carries the balance password and starts the is_money_pay check.
     */
    @Subscribe
    public void handleSomethingElse(SuccessMessage event) {
        if (event.getCode() == 200) {
            inputPwd = event.getInputPwd();
            isMoneyPay();
            hideKeyborad();
        }
    }
    /**
     * Handles WeChat payment outcomes: code 200 shows a failure toast and routes to the order list
     * (what 546), and code 100 shows success and routes to the success screen (what 273).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WChatMessage event) {
        if (event.getCode() == 200) {
            ToastUtil.showShort(this,"支付失败");
            handler.sendEmptyMessageDelayed(546, 500);
        } else if (event.getCode() == 100) {
            ToastUtil.showShort(this,"支付成功");
            handler.sendEmptyMessageDelayed(273, 500);
        }
    }


    /**
     * Sticky, so a cart posted before this activity registered is still delivered when onStart
     * registers it. The item count is the sum of each entry's num: entries with "2" and "3" give
     * "共5件商品". Integer.parseInt throws NumberFormatException if a num is not a whole number.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEntity shopEntity) {
        adapter = new ConfimOrderAdapter( this);
        this.shopEntity = shopEntity;
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
        int totalNum = 0;
        for (int i = 0; i < shopEntity.getData().size(); i++) {
            totalNum += Integer.parseInt(shopEntity.getData().get(i).getNum());
        }

        tvNumber.setText("共" + String.valueOf(totalNum) + "件商品");
        money = shopEntity.getTotalMoney();

        // money and tvAllPrice take the server-side total as given; it is not recomputed from the
        // items.
        adapter.setList(shopEntity.getData());


        tvAllPrice.setText(shopEntity.getTotalMoney());
        // The sticky event is removed after use so a later instance of this activity does not
        // receive the same cart again.
        ShopEntity event = EventBus.getDefault().getStickyEvent(ShopEntity.class);
        if (event != null) {
            // 执行移除
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Posts the user token and fills the recipient fields and labels. Code 200 with null data, or
     * any other code, shows the no-address prompt and leaves address unchanged, so ordering stays
     * blocked until an address is chosen.
     */
    public void getDefaultAddress() {
        OkGo.<String>post(UrlConst.GetDefaultAddress)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getAddress", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());

                            int code = root.getInt("code");
                            if (code == 200) {
                                DefaultAddressBean defaultAddressBean = new Gson().fromJson(response.body(), DefaultAddressBean.class);
                                data = defaultAddressBean.getData();

                                if (data == null) {
                                    tvName.setText("亲暂无默认收货地址，请设置。");
                                    Toast.makeText(StoreConfirmOrderActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                    tvAddress.setText("");
                                } else {
                                    username = data.getUsername();
                                    mobile = data.getMobile();
                                    // Parts are joined with no separator, e.g. province "A", city
                                    // "B", area "C" and street "D" give "ABCD"; this exact string
                                    // is what getGoodsAttr sends.
                                    address = data.getProvince() + data.getCity() + data.getArea() + data.getAddress();
                                    tvName.setText("收货人: " + data.getUsername() + " " + data.getMobile());
                                    tvAddress.setText(data.getProvince() + data.getCity() + data.getArea() + data.getAddress());
                                }
                            } else {
                                tvName.setText("亲暂无默认收货地址，请设置。");
                                tvAddress.setText("");
                            }
                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getAddress", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * msg.what that payV2's worker thread uses to post the Alipay result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(StoreConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(273, 500);
                    } else {
                        handler.sendEmptyMessageDelayed(546, 500);
                        Toast.makeText(StoreConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Final routing for every payment path: 273 opens ZhifuSuccessActivity with code "100" and the
     * amount and keeps this activity, while 546 opens OrderActivity with mIndex 1 and finishes
     * this one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                Intent intent = new Intent(StoreConfirmOrderActivity.this, ZhifuSuccessActivity.class);
                intent.putExtra("code", "100");
                intent.putExtra("pay_money", String.valueOf(money));
                startActivity(intent);
            } else if (msg.what == 546) {
                Intent intent = new Intent(StoreConfirmOrderActivity.this, OrderActivity.class);
                intent.putExtra("mIndex", 1);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */

    public void payV2(final String orderInfo) {

        Log.e("TAG", "payV2: " + orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(StoreConfirmOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shows the progress dialog and posts the payment parameters to OrderPay. On code 200 the
     * selected image decides the step: Alipay starts payV2, WeChat sends a PayReq, and balance
     * routes straight to the success screen. Other codes only show the server message.
     */
    public void sendNet(HashMap<String, String> hashMap) {
        mMProgressDialog.show("支付中");
        PostRequest<String> request = OkGo.<String>post(UrlConst.OrderPay)
                .tag(this)
                .params(hashMap);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {

                    JSONObject root = new JSONObject(response.body());
                    int code = root.getInt("code");

                    if (code == 200) {

                        if (ivAli.isSelected()) {
                            alipayData = new Gson().fromJson(response.body(), AlipayData.class);
                            // The response's sign field is the whole order string handed to
                            // Alipay.
                            String sign = alipayData.getData().getSign();
                            // 调用支付宝支付
                            payV2(sign);
                        } else if (ivWechat.isSelected()) {
                            wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                            PayReq req = new PayReq();
                            req.appId = wxPaySign.getData().getAppid();
                            req.partnerId = wxPaySign.getData().getPartnerid();
                            req.prepayId = wxPaySign.getData().getPrepayid();
                            req.nonceStr = wxPaySign.getData().getNoncestr();
                            // The timestamp is concatenated with an empty string because
                            // PayReq.timeStamp is a String.
                            req.timeStamp = wxPaySign.getData().getTimestamp() + "";
                            req.packageValue = wxPaySign.getData().getPackageX();
                            req.sign = wxPaySign.getData().getSign();
                            Toast.makeText(StoreConfirmOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            api.sendReq(req);
                        } else if (ivYue.isSelected()) {//余额
                            ToastUtil.showShort(StoreConfirmOrderActivity.this, root.getString("msg"));
                            handler.sendEmptyMessageDelayed(273, 500);
                        }
                    } else {
                        // On a failed payment the server message is shown; when it is the
                        // wrong-password text, the response's data field is kept in fid.
                        ToastUtil.showShort(StoreConfirmOrderActivity.this, root.getString("msg"));
                        if (root.getString("msg").equals("支付密码错误")) {
                            fid = root.getString("data");
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();

            }
        });
    }

    /**
     * Batch order number returned by OrderAdd; buy passes it to OrderPay on every later payment
     * attempt.
     */
    private String batch_order_no;
    private String fid;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * True once OrderAdd has succeeded; onClick uses it to skip placing the order again.
     */
    private boolean isXiaDan = false;

    /**
     * Places the order: each cart entry becomes a batch_info[i] JSON string, e.g. entry 0 with
     * goods_id 12, attr_id 3 and num "2" gives batch_info[0] =
     * {"goods_id":"12","attr_id":"3","num":"2"}. Needs shopEntity from onShopEvent, and on success
     * goes straight on to buy.
     */
    public void getGoodsAttr() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));

        for (int i = 0; i < shopEntity.getData().size(); i++) {
            ShopEntity.DataBean dataBean = shopEntity.getData().get(i);
            hashMap.put("batch_info[" + i + "]",
                    "{\"goods_id\":\"" + dataBean.getId() + "\",\"attr_id\":\"" + dataBean.getAttr_id() + "\",\"num\":\"" + shopEntity.getData().get(i).getNum() + "\"}");
        }
        // The default address from getDefaultAddress, or one picked in AddressActivity, fills
        // username, mobile and address.
        if (address==null){
            ToastUtil.showShort(this,"请设置默认收货地址");
        }else {
            hashMap.put("username", username);
            hashMap.put("mobile", mobile);
            hashMap.put("address", address);
            // content is always sent empty.
            hashMap.put("content", "");
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                // the login token is kept out of the log
                if ("token".equals(key)) {
                    continue;
                }
                String val = entry.getValue();
                LogUtil.e(key + " = " + val + " \n");
            }

            // A non-200 code only shows the message; isXiaDan stays false, so the next press tries
            // OrderAdd again.
            OkGo.<String>post(UrlConst.OrderAdd)
                    .tag(this)
                    .params(hashMap)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            try {
                                JSONObject root = new JSONObject(response.body());
                                int code = root.getInt("code");

                                if (code == 200) {
                                    isXiaDan = true;
                                    // The data field holds the batch order number, stored so a
                                    // later buy press pays this order rather than placing a new
                                    // one.
                                    batch_order_no = root.getString("data");
                                    buy(batch_order_no);
                                } else {
                                    ToastUtil.showShort(StoreConfirmOrderActivity.this, root.getString("msg"));
                                }


                            } catch (JSONException e) {

                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            Log.e("getAddress", "onfail: " + response.getException());
                        }
                    });
        }

    }
    /**
     * Sends the order total and the entered password to is_money_pay. Code 200 goes on to sendNet
     * with the mHashMap built earlier by buy; any other code shows the message and routes to the
     * order list.
     */
    public void isMoneyPay() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("money", String.valueOf(money));
        hashMap.put("pay_password",inputPwd);

        OkGo.<String>post(UrlConst.is_money_pay)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {

                            JSONObject root = new JSONObject(response.body());

                            int code = root.getInt("code");

                            if (code == 200) {
                                sendNet(mHashMap);
                            } else {
                                handler.sendEmptyMessageDelayed(546, 500);
                                ToastUtil.showShort(StoreConfirmOrderActivity.this, root.getString("msg"));
                            }


                        } catch (JSONException e) {

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getAddress", "onfail: " + response.getException());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode rather than requestCode; a result of 1 from AddressActivity
        // carries username, mobile and address extras, which replace the default address.
        switch (resultCode){
            case 1:
                username = data.getStringExtra("username");
                mobile = data.getStringExtra("mobile");
                address = data.getStringExtra("address");
                tvName.setText("收货人: " + username + " " + mobile);
                tvAddress.setText(address);
                break;
            default:
                break;
        }
    }
}
