/*
 * Confirms and pays an order: it takes the cart from a sticky ShopEntity event, sums the item
 * prices into money, and gets a delivery address either from the server default or from the
 * address screen. buy() posts the order with the chosen pay type, and the response starts one of
 * three payments. Alipay runs its order string on a worker thread. WeChat sends a PayReq through
 * api. Balance payment first needs a password, which is typed into ZhifuDialog and comes back as a
 * SuccessMessage. Every outcome ends on handler, where message 273 opens the success screen and
 * 546 opens MyWupinActivity. A failure sets isErr, so the next buy() goes through againPay with
 * the stored fid.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.zalnofen.adapter.ConfimOrderAdapter2;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.DefaultAddressBean;
import com.zalnofen.entity.DeleteMessage;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  确认订单
 */

public class ConfirmOrderActivity extends BaseActivity {


    @BindView(R.id.iv_address)
    ImageView ivAddress;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.rv)
    RecyclerView rv;

    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    /**
     * Filled either from the default address response or from the address screen result. buy()
     * takes a non-null address as proof that a delivery address exists.
     */
    String username;
    String mobile;
    String address;
    /**
     * Last default address parsed by getDefaultAddress. onActivityResult writes the plain fields
     * above but never this one.
     */
    private DefaultAddressBean.DataBean data;
    private ConfimOrderAdapter2 adapter;
    // 支付宝
    private static final int SDK_PAY_FLAG = 1;
    @BindView(R.id.tv_allprice)
    TextView tvAllPrice;
    @BindView(R.id.tv_number)
    TextView tvNumber;

    /**
     * Created in initView. sendNet and againPay send PayReq through it, and the outcome returns as
     * a WChatMessage event.
     */
    private IWXAPI api;

    private Handler dialogHandler = new Handler();

    /**
     * Built once in configDialogDefault from initView. sendNet and againPay show it, and both
     * their callbacks dismiss it, so it must exist before buy() runs.
     */
    private MProgressDialog mMProgressDialog;
    /**
     * Required intent extra, since several branches call from.equals on it. "1" loads the default
     * address and posts a DeleteMessage after success; "1" or "2" picks the success screen's code
     * extra.
     */
    private String from;
    boolean tokenRefreshed = false;

    /**
     * Order id from the intent. After a "支付密码错误" response it is replaced with the response's data
     * field, which againPay then sends.
     */
    private String fid;
    /**
     * "1" means Alipay, "2" WeChat and "4" balance, with "1" set in initView. Only the fresh-order
     * map reads it; againPay takes its own argument from whichever icon is selected.
     */
    private String pay_type;
    /**
     * Intent extra, -1 when absent; only forwarded in the DeleteMessage after a successful
     * payment.
     */
    private int mIndex;
    /**
     * Password from the last SuccessMessage. againPay("4") sends it, so a balance retry must
     * follow that event.
     */
    private String inputPwd;
    /**
     * Cart total built in onShopEvent. It is shown in tvAllPrice, passed to ZhifuDialog, compared
     * with yMoney and sent to the success screen as pay_money.
     */
    private Float money = 0f;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2; PayResult wraps it to read the
                    // status fields.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Routes to the success screen 500 ms later through handler rather than
                        // starting it here.
                        handler.sendEmptyMessageDelayed(273, 500);


                    } else {
                        Toast.makeText(ConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        // A failure routes to MyWupinActivity and sets isErr, so the next buy()
                        // retries through againPay instead of placing a new order.
                        handler.sendEmptyMessageDelayed(546, 500);
                        isErr = true;
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Balance string from the "Ybi" extra. handleSomethingElse parses it with Float.parseFloat, so
     * a missing or non-numeric value throws there.
     */
    private String yMoney;

    /**
     * Routing handler shared by every payment outcome: 273 opens ZhifuSuccessActivity and 546
     * opens MyWupinActivity. Each path posts one of them with a 500 ms delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                // Only the from "1" flow posts a DeleteMessage, carrying code 200 and mIndex.
                if (from.equals("1")) {
                    DeleteMessage deleteMessage = new DeleteMessage();
                    deleteMessage.setCode(200);
                    deleteMessage.setmIndex(mIndex);
                    EventBus.getDefault().post(deleteMessage);
                }
                Intent intent = new Intent(ConfirmOrderActivity.this, ZhifuSuccessActivity.class);
                // The code extra is "100" for from "1" and "200" for from "2". Any other value
                // sends no code.
                if (from.equals("1")) {
                    intent.putExtra("code", "100");
                } else if (from.equals("2")) {
                    intent.putExtra("code", "200");
                }
                // The total is passed as text, so a money of 20.0 arrives as "20.0".
                intent.putExtra("pay_money", String.valueOf(money));
                startActivity(intent);
            } else if (msg.what == 546) {
                Intent intent = new Intent(ConfirmOrderActivity.this, MyWupinActivity.class);
                intent.putExtra("code", "200");
                startActivity(intent);
            }
        }
    };
    private WxPaySign wxPaySign;
    private AlipayData alipayData;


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
        // Uses topView as the status bar's placeholder view and asks for dark status bar text.
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        from = getIntent().getStringExtra("from");
        fid = getIntent().getStringExtra("fid");
        isErr = false;

        // Only the from "1" flow loads a default address. Other flows leave it unset, so buy()
        // asks for an address until one is picked.
        if (from.equals("1")) {
            getDefaultAddress();
        }
        configDialogDefault();
        // Alipay starts selected, matching pay_type "1". buy() and both response handlers read the
        // icon selection, so the icons and pay_type must change together.
        ivAli.setSelected(true);
        pay_type = "1";
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        yMoney = getIntent().getStringExtra("Ybi");
        // -1 when the caller sends no index.
        mIndex = getIntent().getIntExtra("mIndex", -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        // After a token refresh the default address is reloaded, whatever the from value is.
        tokenRefreshed = true;
        getDefaultAddress();
    }

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    // Dismissing the progress dialog clears only dialogHandler. Routes already
                    // queued on handler still run.
                    @Override
                    public void dismiss() {
                        dialogHandler.removeCallbacksAndMessages(null);

                    }
                }).build();
    }


    @Override
    protected void onStart() {

        // onStart runs on every return to the screen while onStop unregisters, so the guard keeps
        // EventBus from registering this object twice, which it rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }

    @Override
    public void initData() {


    }

    @Override
    public void initEvents() {

    }


    @OnClick({R.id.title_back, R.id.iv_ali, R.id.iv_wechat, R.id.iv_yue,
            R.id.rl_address, R.id.tv_buy})
    public void onClick(View view) {
        // The three pay icons are mutually exclusive; each click sets pay_type and exactly one
        // selected icon.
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
                pay_type = "4";
                ivAli.setSelected(false);
                ivWechat.setSelected(false);
                ivYue.setSelected(true);
                break;
            case R.id.rl_address:
                // Opens the address picker with tag "1" and request code 1. The chosen address
                // comes back through onActivityResult.
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
                intent.putExtra("tag", "1");
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_buy:
                buy();
                break;
            default:
                break;
        }
    }

    /**
     * Two paths. After a failed payment (isErr) it retries the stored fid through againPay and
     * skips the address check. Otherwise it builds a fresh order map, which needs an address: the
     * loaded default one or one picked on the address screen.
     */
    private void buy() {

        if (isErr) {
            // The retry pay type follows the selected icon: Alipay sends "1", WeChat "2", and
            // balance goes through the password dialog before againPay("4").
            if (ivAli.isSelected()) {
                againPay("1");
            } else if (ivWechat.isSelected()) {
                againPay("2");
            } else if (ivYue.isSelected()) {
                // A stored paypassword of "0" marks an account with no pay password. The dialog
                // offers a route to SettingActivity instead of paying.
                if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("请设置密码");
                    alertDialog.setMessage("请到设直接界面设置密码");
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(ConfirmOrderActivity.this, SettingActivity.class));
                        }
                    });
                    alertDialog.setNegativeButton("取消", null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    // The dialog shows the label, the total and the balance. The typed password
                    // returns as a SuccessMessage handled in handleSomethingElse.
                    ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                    zhifuDialog.setInitMessage("物品费用", String.valueOf(money),yMoney);
                    zhifuDialog.show();
                    android.view.WindowManager.LayoutParams lp = zhifuDialog
                            .getWindow()
                            .getAttributes();
                    // Window size is set to wrap content after show(), on the dialog's own window
                    // attributes.
                    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    zhifuDialog.getWindow().setAttributes(
                            lp);
                }
            }
        } else {
            // A new map on each attempt drops any pay_password left from an earlier one.
            mHashMap = new HashMap<String, String>();
            // The token falls back to an empty string when none is stored.
            mHashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
            mHashMap.put("fid", fid);
            mHashMap.put("pay_type", pay_type);
            if (address != null) {
                mHashMap.put("to_sh_name",username);
                mHashMap.put("to_sh_mobile", mobile);
                mHashMap.put("to_sh_addres", address);

                if (ivYue.isSelected()) {
                    if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                        // 没设置密码
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("请设置密码");
                        alertDialog.setMessage("请到设直接界面设置密码");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(ConfirmOrderActivity.this, SettingActivity.class));
                            }
                        });
                        alertDialog.setNegativeButton("取消", null);
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        // 设置密码
                        ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                        zhifuDialog.setInitMessage("物品费用", String.valueOf(money),yMoney);
                        zhifuDialog.show();
                        android.view.WindowManager.LayoutParams lp = zhifuDialog
                                .getWindow()
                                .getAttributes();
                        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        zhifuDialog.getWindow().setAttributes(
                                lp);
                    }
                } else {
                    // Alipay and WeChat orders go straight to the server. Balance orders wait for
                    // the password event, which adds pay_password to this same map.
                    sendNet(mHashMap);
                }
            } else {
                ToastUtil.showShort(this, "请添加收货地址");
            }

        }

    }


    /**
     * 隐藏键盘
     */
    public void hideKeyborad() {
        // isActive() with no argument reports whether any view is active for input.
        // toggleSoftInput flips the keyboard, so it is called only in that case.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        boolean isOpen = imm.isActive();
        if (isOpen) {
            // 如果开启
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);// 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread. Balance check example: yMoney
     * "50" and money 20.0 gives 30 ≥ 0 and pays, while "10" gives -10 and shows the low-balance
     * toast.
     */
    @Subscribe
    public void handleSomethingElse(SuccessMessage event) {
        if (event.getCode() == 200) {
            inputPwd = event.getInputPwd();
            float mYbi = Float.parseFloat(yMoney);
            if (mYbi - money >= 0) {
                if (!isErr) {
                    // Adds to the map from the last fresh-order buy(), so that branch must have
                    // run first.
                    mHashMap.put("pay_password", inputPwd);
                    sendNet(mHashMap);
                } else {
                    // On a retry the password set above goes to againPay instead.
                    againPay("4");
                }
                hideKeyborad();
            } else {
                ToastUtil.showShort(this, "当前余额不足");
                hideKeyborad();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WChatMessage event) {
        // Code 200 is handled as a failed WeChat payment and 100 as a success, each routed through
        // handler after 500 ms.
        if (event.getCode() == 200) {
            ToastUtil.showShort(this, "支付失败");
            handler.sendEmptyMessageDelayed(546, 500);
            isErr = true;
        } else if (event.getCode() == 100) {
            ToastUtil.showShort(this, "支付成功");
            handler.sendEmptyMessageDelayed(273, 500);
        }
    }


    /**
     * Sticky, so the cart posted before this screen opened is still delivered on registration.
     * money is added onto, not reset. For example, items priced "12.5" and "7.5" give 20.0. Each
     * sum is taken in decimal, so "1.1" and "2.2" give 3.3, not 3.3000002. Non-numeric prices make
     * BigDecimal throw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEntity shopEntity) {

        // A new adapter is built for each cart event and the list is replaced.
        adapter = new ConfimOrderAdapter2(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
        for (int i = 0; i < shopEntity.getData().size(); i++) {
            money = new BigDecimal(String.valueOf(money)).add(new BigDecimal(shopEntity.getData().get(i).getMoney())).floatValue();
        }
        adapter.setList(shopEntity.getData());
        tvAllPrice.setText(String.valueOf(money));
        // Removing the sticky event after use stops a later registration in onStart from
        // delivering it again and adding the same prices to money twice.
        ShopEntity event = EventBus.getDefault().getStickyEvent(ShopEntity.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }

    }

    /**
     * Built by the fresh-order branch of buy() and reused by handleSomethingElse to add the
     * password before sending.
     */
    private HashMap<String, String> mHashMap;
    /**
     * Set after a failed Alipay result, a WeChat failure event or a "支付密码错误" response. Only
     * initView resets it.
     */
    private boolean isErr;

    public void getDefaultAddress() {
        // Posts only the stored token. The request is tagged with this activity.
        PostRequest<String> request = OkGo.<String>post(UrlConst.GetDefaultAddress)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("getAddress", "onSuccess: " + response.body());
                try {
                    JSONObject root = new JSONObject(response.body());
                    // A status of 2 leaves the screen unchanged. The CheckTokenMessage subscriber
                    // calls this method again after the token is refreshed.
                    int tokenStatus = CheckTokenUtil.getmsg(root, ConfirmOrderActivity.this);
                    if (tokenStatus == 2) {
                        // token过期
                    } else {
                        if (root.getInt("code") == 200) {
                            DefaultAddressBean defaultAddressBean = new Gson().fromJson(response.body(), DefaultAddressBean.class);
                            data = defaultAddressBean.getData();
                            // Missing data leaves the address fields as they were, so an address
                            // picked earlier still counts in buy().
                            if (data == null) {
                                tvName.setText("亲暂无默认收货地址，请设置。");
                                Toast.makeText(ConfirmOrderActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                tvAddress.setText("");
                            } else {
                                username = data.getUsername();
                                mobile= data.getMobile();
                                // Parts are joined with no separators, so province "A", city "B",
                                // area "C" and address "D" give "ABCD".
                                address=data.getProvince() + data.getCity() + data.getArea() + data.getAddress();

                                tvName.setText("收货人: " + data.getUsername() + " " + data.getMobile());
                                tvAddress.setText(data.getProvince() + data.getCity() + data.getArea() + data.getAddress());
                            }
                        } else {
                            tvName.setText("亲暂无默认收货地址，请设置。");
                            tvAddress.setText("");
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network failure only logs; the labels keep their layout text.
                Log.e("getAddress", "onfail: " + response.getException());
            }

        });

    }

    /**
     * 必须异步调用
     */
    public void payV2(String orderInfo) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread. The true
        // argument asks the SDK to show its loading view, and the result map goes to mHandler.
        Log.e("TAG", "payV2: " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(ConfirmOrderActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void sendNet(HashMap<String, String> mHashMap) {

        mMProgressDialog.show("支付中");

        // Logs each parameter, printing "***" in place of pay_password and token values.
        Iterator<Map.Entry<String, String>> iter = mHashMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            // 不记录密码和token
            String val = "pay_password".equals(key) || "token".equals(key) ? "***" : entry.getValue();
            LogUtil.e(key + " = " + val + " \n");
        }
        // The whole map is sent as form parameters to the order endpoint.
        PostRequest<String> request = OkGo.<String>post(UrlConst.Orderdown)
                .tag(this)
                .params(mHashMap);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        // The payment path is chosen by the icon selected when the response
                        // arrives.
                        if (ivAli.isSelected()) {
                            alipayData = new Gson().fromJson(response.body(), AlipayData.class);
                            // The response's data.sign is the Alipay order string passed to payV2.
                            final String sign = alipayData.getData().getSign();
                            payV2(sign);
                        } else if (ivWechat.isSelected()) {
                            wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                            PayReq req = new PayReq();
                            req.appId = wxPaySign.getData().getAppid();

                            req.partnerId = wxPaySign.getData().getPartnerid();
                            req.prepayId = wxPaySign.getData().getPrepayid();
                            req.nonceStr = wxPaySign.getData().getNoncestr();
                            // The numeric timestamp becomes the String PayReq expects by
                            // concatenation.
                            req.timeStamp = wxPaySign.getData().getTimestamp()+"";
                            req.packageValue = wxPaySign.getData().getPackageX();
                            req.sign = wxPaySign.getData().getSign();

                            Toast.makeText(ConfirmOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();

                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                            api.sendReq(req);

                        } else if (ivYue.isSelected()) {
                            // For balance, a server code of 200 is itself the payment success.
                            handler.sendEmptyMessageDelayed(273, 500);
                        }
                    } else {
                        ToastUtil.showShort(ConfirmOrderActivity.this, root.getString("msg"));
                        handler.sendEmptyMessageDelayed(546, 500);
                        // A wrong pay password switches to the retry path: isErr is set and the
                        // order id returned in data replaces fid for againPay.
                        if (root.getString("msg").equals("支付密码错误")) {
                            isErr = true;
                            fid = root.getString("data");
                        }

                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the progress dialog is already dismissed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
            }
        });
    }

    public void againPay(String pay_type) {
        // Builds its own map from the stored fid, leaving the fresh-order mHashMap untouched.
        // pay_password is sent only for type "4".
        mMProgressDialog.show("支付中");
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        mHashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        mHashMap.put("fid", fid);
        mHashMap.put("pay_type", pay_type);

        if (pay_type.equals("4")) {
            mHashMap.put("pay_password", inputPwd);
        }


        // Posts to the retry endpoint; the response is handled the same way as in sendNet.
        PostRequest<String> request = OkGo.<String>post(UrlConst.Againorderdown)
                .tag(this)
                .params(mHashMap);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {

                        if (ivAli.isSelected()) {
                            alipayData = new Gson().fromJson(response.body(), AlipayData.class);
                            final String sign = alipayData.getData().getSign();
                            payV2(sign);
                        } else if (ivWechat.isSelected()) {
                            wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                            PayReq req = new PayReq();
                            req.appId = wxPaySign.getData().getAppid();
                            req.partnerId = wxPaySign.getData().getPartnerid();
                            req.prepayId = wxPaySign.getData().getPrepayid();
                            req.nonceStr = wxPaySign.getData().getNoncestr();
                            req.timeStamp = wxPaySign.getData().getTimestamp()+"";
                            req.packageValue = wxPaySign.getData().getPackageX();
                            req.sign = wxPaySign.getData().getSign();

                            Toast.makeText(ConfirmOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();

                            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                            api.sendReq(req);

                        } else if (ivYue.isSelected()) {
                            handler.sendEmptyMessageDelayed(273, 500);
                        }
                    } else {
                        ToastUtil.showShort(ConfirmOrderActivity.this, root.getString("msg"));
                        if (root.getString("msg").equals("支付密码错误")) {
                            isErr = true;
                            fid = root.getString("data");
                        }

                        // Every failed retry routes to MyWupinActivity, after the password-error
                        // case has updated fid.
                        handler.sendEmptyMessageDelayed(546, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("TAG", "onSuccess: " + response.getException());
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering here means events posted while the screen is stopped are missed, except
        // sticky ones.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
        // and the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds. Example: a field at (100,200) sized 300x80 keeps the keyboard for a touch at
     * (150,250) and hides it for (50,250). The comparisons are strict, so a touch exactly on an
     * edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode. A result of 1 must carry username, mobile and
        // address extras, and it updates only the sent fields and labels, not data; buy() checks
        // the address itself.
        switch (resultCode) {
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
