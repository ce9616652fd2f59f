/*
 * Handles recharging the account balance. The user enters an amount and picks Alipay (selected by
 * default) or WeChat; the selected state of the two icons decides the method. Confirming posts
 * token, pay_type and money to the recharge endpoint with OkGo. When code is 200, the reply is
 * parsed according to the selected icon: either an Alipay order string run through PayTask on a
 * worker thread, or WeChat pay fields sent as a PayReq. Alipay results return through mHandler and
 * WeChat completion arrives as a local "wchat" broadcast. Both success paths post what value 273
 * to handler after 500 ms, which opens ChongzhiSuccessActivity with tag "0".
 */
package com.zalnofen.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */

public class ChongzhiActivity extends BaseActivity {

    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    /**
     * "1" for Alipay, "2" for WeChat. It stays null until an icon is tapped, but payTheDeposit
     * derives it again from the icon state before sending.
     */
    private String pay_type;
    private IWXAPI api;
    private MProgressDialog mMProgressDialog;
    private WxPaySign wxPaySign;
    private AlipayData alipayData;
    @BindView(R.id.top_view)
    View topView;


    /**
     * Only used so the dismiss listener can clear queued messages.
     */
    private Handler dialogHandler = new Handler();

    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        dialogHandler.removeCallbacksAndMessages(null);  //dialog消失，同时清除handler的消息
                    }
                }).build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_chongzhi;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        ivAli.setSelected(true);
        configDialogDefault();
        OkHttpUtil.initOkHttp(this);
        // Used only to send the PayReq built in payTheDeposit.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("wchat");

        // Registered once per initView and removed in onDestroy; only the "wchat" action is
        // delivered here.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only "wchat", so action is never null here.
            switch (action) {
                case "wchat":
                    // The 500 ms delay goes through handler, the same path Alipay success uses, so
                    // both methods open the success screen the same way.
                    handler.sendEmptyMessageDelayed(273, 500);
                    break;
            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.iv_ali, R.id.iv_wechat, R.id.btn_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_ali:
                pay_type = "1";
                // Selection is toggled so that exactly one icon is selected, and payTheDeposit
                // reads that state.
                ivAli.setSelected(true);
                ivWechat.setSelected(false);
                break;
            case R.id.iv_wechat:
                pay_type = "2";
                ivAli.setSelected(false);
                ivWechat.setSelected(true);
                break;
            case R.id.btn_determine:
                // Only emptiness is checked; the amount text is sent exactly as typed.
                if (TextUtils.isEmpty(etMoney.getText().toString())) {
                    ToastUtil.showShort(this, "请输入充值金额");
                    return;
                }
                payTheDeposit();
                break;
        }
    }

    /*充值*/
    private void payTheDeposit() {
        mMProgressDialog.show("支付中");
        // Recomputed from the icons, so the default Alipay selection made in initView (which never
        // sets pay_type) still sends "1".
        if (ivAli.isSelected()) {
            pay_type = "1";
        } else if (ivWechat.isSelected()) {
            pay_type = "2";
        }
        HashMap<String, String> params = new HashMap<>();
        String token = PreferenceUtil.getPrefString(this, "user_token", "");
        params.put("token", token);
        params.put("pay_type", pay_type);
        params.put("money", etMoney.getText().toString());
        PostRequest<String> post = OkGo.<String>post(UrlConst.recharge).tag(this);
        post.params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed first, so every response closes the dialog even if the code is not 200
                // or parsing fails.
                mMProgressDialog.dismiss();
                Log.e("payTheDeposit", "onResponse: " + response.body());
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The branch follows the icon selected when the response arrives, which
                        // must still match the pay_type that was sent.
                        if (ivAli.isSelected()) {
                            Gson gson = new Gson();
                            AlipayData alipayData = gson.fromJson(response.body(), AlipayData.class);
                            // The sign field holds the complete order string that PayTask expects.
                            final String orderInfo = alipayData.getData().getSign();
                            payV2(orderInfo);
                        } else if (ivWechat.isSelected()) {
                            // 微信调起
                            Gson gson = new Gson();
                            wxPaySign = gson.fromJson(response.body(), WxPaySign.class);
                            PayReq payReq = new PayReq();
                            payReq.appId = wxPaySign.getData().getAppid();
                            payReq.partnerId = wxPaySign.getData().getPartnerid();
                            payReq.prepayId = wxPaySign.getData().getPrepayid();
                            payReq.nonceStr = wxPaySign.getData().getNoncestr();
                            // Concatenation turns the numeric timestamp into the String that
                            // PayReq needs.
                            payReq.timeStamp = wxPaySign.getData().getTimestamp() + "";
                            payReq.packageValue = wxPaySign.getData().getPackageX();
                            payReq.sign = wxPaySign.getData().getSign();
                            Toast.makeText(ChongzhiActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                            api.sendReq(payReq);
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("TAG", "onSuccess: " + response.getException());
            }
        });
    }

    /**
     * what value that mHandler uses to recognise Alipay results.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) {
        Log.e("TAG", "payV2: " + orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChongzhiActivity.this);
                // payV2 blocks until the Alipay flow finishes, which is why it runs on its own
                // thread. The true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                // The result map is handed to mHandler so the toast and navigation happen on the
                // main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread, so handleMessage runs there even though the message comes from
     * payThread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(ChongzhiActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Same delayed message as the WeChat broadcast path, so both lead to the
                        // success screen.
                        handler.sendEmptyMessageDelayed(273, 500);
                    } else {
                        Toast.makeText(ChongzhiActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
            }
        }
    };
    /**
     * Handles only what 273 and starts the success screen with tag "0"; this activity is not
     * finished, so it stays on the back stack.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 273) {
                startActivity(new Intent(ChongzhiActivity.this, ChongzhiSuccessActivity.class)
                        .putExtra("tag", "0")
                );
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    //点击空白处，隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each new touch, the keyboard is hidden first if needed, and then the event is
        // dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText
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
     * Returns true only when the focused view is an EditText and the touch is strictly outside its
     * bounds in window coordinates. Example: left 40, top 300, width 600, height 120 gives the box
     * 40–640 by 300–420. A touch at (100, 350) returns false, at (100, 500) true, and one exactly
     * on an edge counts as outside.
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
