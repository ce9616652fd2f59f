/*
 * Shows a confirmation screen for paying an existing item order named by the "fid" intent extra,
 * and drives the chosen payment method to its result screen. initView loads the order through
 * getAddress, which fills the recipient fields, a one-row item list and the total kept in money.
 * The pay button goes through buy to againPay, which asks the server for payment data and then
 * hands it to the Alipay SDK on a worker thread or to the WeChat API, or treats a balance payment
 * as done. Outcomes come back through mHandler (Alipay), an EventBus WChatMessage (WeChat) or the
 * server reply (balance), and all end in handler, where message 273 opens the success screen and
 * 546 opens the item list. EventBus registration follows onStart and onStop, so non-sticky events
 * posted while the screen is stopped are not delivered here.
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnofen.R;
import com.zalnofen.adapter.ConfimOrderAdapter2;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.DefaultAddressBean;
import com.zalnofen.entity.DeleteMessage;
import com.zalnofen.entity.DingDanAddressBean;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class WuPinConfirmOrderActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_allprice)
    TextView tvAllPrice;
    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.iv_address)
    ImageView ivAddress;
    @BindView(R.id.rl_address)
    RelativeLayout rlAddress;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;
    /**
     * Rebuilt and reattached to rv by both getAddress and onShopEvent, so whichever runs last owns
     * the list shown.
     */
    private ConfimOrderAdapter2 adapter;
    private DefaultAddressBean.DataBean data;
    private String fid;
    private IWXAPI api;
    private WxPaySign wxPaySign;
    /**
     * Payment code chosen by the image clicks: "1" Alipay, "2" WeChat, "4" balance. buy and
     * againPay decide the method from the images' selected state, not from this field.
     */
    private String pay_type;

    private AlipayData alipayData;
    /**
     * The what value the Alipay worker thread in payV2 uses when posting its result map to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Its pending callbacks are cleared whenever the progress dialog is dismissed.
     */
    private Handler dialogHandler = new Handler();
    private String from;
    /**
     * Order total as a float. getAddress overwrites it, onShopEvent adds to it, and it is sent as
     * "pay_money" and compared against the balance.
     */
    private Float money = 0.0f;
    /**
     * Gate checked by buy; it starts true and every assignment in this class sets it to true
     * again.
     */
    private boolean isErr = true;
    /**
     * Balance string from the "Ybi" extra; handleSomethingElse parses it with Float.parseFloat,
     * which throws if it is missing or not a number.
     */
    private String yMoney;
    /**
     * List position from the "mIndex" extra, -1 when absent, forwarded in the DeleteMessage after
     * a successful payment.
     */
    private int mIndex;
    private MProgressDialog mMProgressDialog;
    /**
     * Payment password taken from a SuccessMessage; it must be set before againPay("4") reads it.
     */
    private String inputPwd;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WuPinConfirmOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Runs handler's success branch after 500 ms.
                        handler.sendEmptyMessageDelayed(273,500);
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        Toast.makeText(WuPinConfirmOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(546,500);
                        isErr = true;
                    }
                    break;
                }
            }
        }

    };

    /**
     * Shared end point of every payment path: 273 leads to ZhifuSuccessActivity, 546 to
     * MyWupinActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                // Needs the "from" extra to be present, since equals is called on it. Only when
                // from is "1" is a DeleteMessage with code 200 and mIndex posted.
                if(from.equals("1")){
                    DeleteMessage deleteMessage = new DeleteMessage();
                    deleteMessage.setCode(200);
                    deleteMessage.setmIndex(mIndex);
                    EventBus.getDefault().post(deleteMessage);
                }

                Intent intent = new Intent(WuPinConfirmOrderActivity.this, ZhifuSuccessActivity.class);
                // from "1" sends code "100", "2" sends "200", and any other value sends no code.
                if (from.equals("1")) {
                    intent.putExtra("code", "100");
                } else if (from.equals("2")) {
                    intent.putExtra("code", "200");
                }
                // The total goes as text, for example 5.5f becomes "5.5".
                intent.putExtra("pay_money", String.valueOf(money));
                startActivity(intent);
            }else  if(msg.what==546){
                // The failure path opens the item list with code "200", whatever the value of
                // from.
                Intent intent = new Intent(WuPinConfirmOrderActivity.this,MyWupinActivity.class);
                intent.putExtra("code","200");
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_wupin_confirm_order;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        // fid must be read before getAddress, which sends it in the request. configDialogDefault
        // must run before any againPay shows the dialog.
        from = getIntent().getStringExtra("from");
        fid = getIntent().getStringExtra("fid");
        getAddress();
        configDialogDefault();
        // Preselects Alipay, matching the pay_type of "1" set next.
        ivAli.setSelected(true);
        pay_type = "1";
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");

        yMoney = getIntent().getStringExtra("Ybi");
        mIndex =getIntent().getIntExtra("mIndex",-1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a repeated onStart from registering twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    private void configDialogDefault() {
        // The dismiss listener empties dialogHandler, so nothing queued there runs after the
        // dialog closes.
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
     * The switch compares the clicked view's id with R.id constants. Each payment image click
     * selects that image and clears the other two, so exactly one stays selected.
     */
    @OnClick({2131755166, 2131755226, 2131755235, 2131755178, 2131755179, 2131755180})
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
                pay_type = "4";
                ivAli.setSelected(false);
                ivWechat.setSelected(false);
                ivYue.setSelected(true);
                break;
            case R.id.tv_buy://立即付款
                buy();
                break;
        }
    }

    /**
     * Picks the method from which image is selected. Alipay and WeChat go straight to againPay. A
     * balance payment first needs a password: a stored "paypassword" of "0" leads the user to
     * SettingActivity; otherwise ZhifuDialog shows the amount and balance, and the payment goes on
     * only when a SuccessMessage with code 200 arrives.
     */
    private void buy() {
        if (isErr) {
            if (ivAli.isSelected()) {
                againPay("1");
            } else if (ivWechat.isSelected()) {
                againPay("2");
            } else if (ivYue.isSelected()) {

                String paypassword = PreferenceUtil.getPrefString(WuPinConfirmOrderActivity.this, "paypassword", "");
                if (paypassword.equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("请设置密码");
                    alertDialog.setMessage("请到设直接界面设置密码");
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(WuPinConfirmOrderActivity.this, SettingActivity.class);
                            startActivity(intent);
                        }
                    });
                    alertDialog.setNegativeButton("取消", null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                    zhifuDialog.setInitMessage("物品费用", String.valueOf(money), yMoney);
                    zhifuDialog.show();
                    // The window size is changed after show(), so the dialog wraps its content.
                    WindowManager.LayoutParams lp = zhifuDialog.getWindow()
                            .getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    zhifuDialog.getWindow().setAttributes(lp);
                }
            }
        }
    }

    public void hideKeyborad() {
        // toggleSoftInput flips the keyboard's state and is only called when the input method
        // reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Subscribe
    public void handleSomethingElse(SuccessMessage event) {
        if (event.getCode() == 200) {
            inputPwd = event.getInputPwd();

            float mYbi = Float.parseFloat(yMoney);
            if (mYbi - money >= 0) {
                againPay("4");
            } else {
                ToastUtil.showShort(this, "当前余额不足");
                hideKeyborad();
            }

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WChatMessage event) {
        if (event.getCode() == 200) {
            ToastUtil.showShort(this,"支付失败");
            handler.sendEmptyMessageDelayed(546,500);
            isErr = true;
        } else if (event.getCode() == 100) {
            ToastUtil.showShort(this,"支付成功");
            handler.sendEmptyMessageDelayed(273,500);
            isErr = true;
        }
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEntity shopEntity) {
        adapter = new ConfimOrderAdapter2(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
        for (int i = 0; i < shopEntity.getData().size(); i++) {
            // Prices are added onto the current money value, which is not reset first. Items "3.5"
            // and "2" add 5.5. Each sum is taken in decimal, so "1.1" and "2.2" add 3.3.
            money = new BigDecimal(String.valueOf(money)).add(new BigDecimal(shopEntity.getData().get(i).getMoney())).floatValue();
        }
        adapter.setList(shopEntity.getData());
        tvAllPrice.setText(String.valueOf(money));

        ShopEntity event = EventBus.getDefault().getStickyEvent(ShopEntity.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Attaches an empty adapter first, then loads the order. On code 200 it fills the recipient
     * name, phone and address and shows the order as a single row with quantity "1". Any other
     * code shows the server's msg, and a body that is not valid JSON leaves the screen unchanged.
     */
    public void getAddress() {
        isErr = true;
        adapter = new ConfimOrderAdapter2(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        OkGo.<String>post(UrlConst.Myorderdown)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(WuPinConfirmOrderActivity.this, "user_token", ""))
                .params("fid", fid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getAddress", "onSuccess: " + response.body());
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                DingDanAddressBean.DataBean data = new Gson().fromJson(response.body(), DingDanAddressBean.class).getData();
                                tvName.setText("收货人: "+ data.getToShName()+" "+data.getToShMobile());
                                tvAddress.setText(data.getToShAddres());

                                ShopEntity shopEntity = new ShopEntity();
                                List<ShopEntity.DataBean> dataBeen = new ArrayList<>();
                                shopEntity.setData(dataBeen);

                                ShopEntity.DataBean dataBean = new ShopEntity.DataBean();
                                dataBean.setColor("");
                                dataBean.setName(data.getTitle());
                                dataBean.setNum("1");
                                dataBean.setMoney(data.getToAmount());
                                // The picture is set only when the order has at least one file;
                                // otherwise the row has none.
                                if (data.getFiles().size()>0){
                                    dataBean.setPic(data.getFiles().get(0));
                                }
                                dataBean.setContent("");
                                shopEntity.getData().add(dataBean);

                                adapter.setList(shopEntity.getData());
                                // Replaces money rather than adding to it. If onShopEvent already
                                // ran, its sum is lost; if it runs later, its prices are added
                                // onto this amount.
                                money =Float.parseFloat(data.getToAmount());
                                tvAllPrice.setText(String.valueOf(data.getToAmount()));
                            }else {
                                Toast.makeText(WuPinConfirmOrderActivity.this,jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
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
     * 支付宝支付业务
     */
    public void payV2(String orderInfo) {
        Log.e("TAG", "payV2: " + orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WuPinConfirmOrderActivity.this);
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
     * Sends the token, fid and payment code, plus the password for code "4", and dismisses the
     * progress dialog on either reply. On code 200 the reply is read as Alipay order data, WeChat
     * prepay fields or a finished balance payment, chosen by the selected image. Any other code
     * shows msg.
     */
    public void againPay(String pay_type) {
        mMProgressDialog.show("支付中");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(WuPinConfirmOrderActivity.this, "user_token", ""));
        hashMap.put("fid", fid);
        hashMap.put("pay_type", pay_type);
        if (pay_type.equals("4")) {
            hashMap.put("pay_password", inputPwd);
        }
        OkGo.<String>post(UrlConst.Againorderdown)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                if (ivAli.isSelected()) {
                                    alipayData = new Gson().fromJson(response.body(), AlipayData.class);
                                    String sign = alipayData.getData().getSign();
                                    payV2(sign);
                                } else if (ivWechat.isSelected()) {
                                    wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                                    PayReq req = new PayReq();
                                    req.appId = wxPaySign.getData().getAppid();
                                    req.partnerId = wxPaySign.getData().getPartnerid();
                                    req.prepayId = wxPaySign.getData().getPrepayid();
                                    req.nonceStr = wxPaySign.getData().getNoncestr();
                                    // The timestamp is turned into text because PayReq.timeStamp
                                    // is a String.
                                    req.timeStamp = "" + wxPaySign.getData().getTimestamp();
                                    req.packageValue = wxPaySign.getData().getPackageX();
                                    req.sign = wxPaySign.getData().getSign();
                                    Toast.makeText(WuPinConfirmOrderActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                    // The WeChat result comes back later as a WChatMessage handled
                                    // by onMessageEvent.
                                    api.sendReq(req);
                                } else if (ivYue.isSelected()) {
                                    // A balance payment counts as done as soon as the server
                                    // accepts it.
                                    handler.sendEmptyMessageDelayed(273,500);
                                }
                            } else {
                                ToastUtil.showShort(WuPinConfirmOrderActivity.this, jsonObject.getString("msg"));
                                // On a wrong password, the server's data field replaces fid, so
                                // the next attempt is sent with that id.
                                if (jsonObject.getString("msg").equals("支付密码错误")) {
                                    isErr = true;
                                    fid = jsonObject.getString("data");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        // The progress dialog is closed so a failed request does not leave it on
                        // screen.
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Matches the registration in onStart, so events are received only while the screen is
        // started.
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
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {     //把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   //获取输入框当前的binder,利用系统api隐藏输入框
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //强制隐藏键盘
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
     * Compares the touch with the focused EditText's bounds in window coordinates. For a 200×50
     * field at (20, 100), the bounds are 20–220 by 100–150: a tap at (100, 120) keeps the
     * keyboard, while (100, 160) or a tap exactly on the edge x = 20 hides it, because the
     * comparisons are strict. A null or non-EditText focus never hides it.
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
}
