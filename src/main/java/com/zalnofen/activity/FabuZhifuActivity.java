/*
 * Collects a payment method for a worker's wage and carries out the payment; the final result
 * arrives by one of three routes. choose keeps pay_type and the three selection icons in step. The
 * confirm button either posts Paywages at once (Alipay, WeChat) or first asks for the pay password
 * through ZhifuDialog, whose answer comes back as an EventBus SuccessMessage. The server reply
 * then drives the next step: an Alipay sign handed to PayTask on a worker thread and reported
 * through mHandler, a WeChat PayReq whose outcome returns as a WChatMessage, or immediate success
 * for the balance. Every success route ends in success(), and the EventBus registration made in
 * initView is undone in onDestroy.
 */
package com.zalnofen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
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
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the chosen worker's wage (extras fid, y_money; name and icon of the worker, Ybi the
 * balance) through Paywages: from the balance with the pay password, or by Alipay / WeChat.
 * Success opens ZhifuSuccessActivity and closes this screen.
 */
public class FabuZhifuActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_yue)
    TextView tvYue;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;

    /**
     * Shown while Paywages is in flight and dismissed on both success and error.
     */
    private MProgressDialog mMProgressDialog;
    /**
     * Created in initView with the app id from UrlConst and used only to send the WeChat PayReq.
     */
    private IWXAPI api;
    private String fid;
    private String ybi;
    private String yMoney;
    /** "1" Alipay (the default), "2" WeChat, "4" balance */
    private String pay_type = "1";

    /**
     * The what tag marking Alipay results posted from the payV2 thread; handleMessage checks it
     * and ignores any other message.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // msg.obj is the map that PayTask.payV2 returned; PayResult reads the status from
                // it.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    ToastUtil.showShort(FabuZhifuActivity.this, "支付成功");
                    success();
                } else {
                    // Any other status only shows a failure toast and keeps the screen open for
                    // another try.
                    ToastUtil.showShort(FabuZhifuActivity.this, "支付失败");
                }
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_fabu_zhifu;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("支付工资");
        fid = getIntent().getStringExtra("fid");
        ybi = getIntent().getStringExtra("Ybi");
        yMoney = getIntent().getStringExtra("y_money");
        tvName.setText(getIntent().getStringExtra("name"));
        tvMoney.setText("¥" + yMoney);
        tvYue.setText("余额支付(¥" + ybi + ")");
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + getIntent().getStringExtra("icon"))
                .apply(RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic))
                .into(ivUser);
        // Alipay is preselected to match the default pay_type "1"; after this, choose keeps the
        // two in step.
        ivAli.setSelected(true);
        // Tapping outside the progress dialog closes it.
        mMProgressDialog = new MProgressDialog.Builder(this).isCanceledOnTouchOutside(true).build();
        api = WXAPIFactory.createWXAPI(this, UrlConst.APP_ID);
        // Registered here so both onEvent handlers receive events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.iv_ali, R.id.iv_wechat, R.id.iv_yue, R.id.btn_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_ali:
                choose("1");
                break;
            case R.id.iv_wechat:
                choose("2");
                break;
            case R.id.iv_yue:
                choose("4");
                break;
            case R.id.btn_determine:
                if (!pay_type.equals("4")) {
                    // Alipay and WeChat need no password, so the request goes out with null.
                    payWages(null);
                } else if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                    // "0": no pay password set yet
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("请设置密码");
                    alertDialog.setMessage("请到设直接界面设置密码");
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Only opens settings. The payment is not retried on return, so the
                            // user must tap confirm again.
                            startActivity(new Intent(FabuZhifuActivity.this, SettingActivity.class));
                        }
                    });
                    alertDialog.setNegativeButton("取消", null);
                    alertDialog.create().show();
                } else {
                    ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                    // The dialog gets the amount and balance to show. The password it collects
                    // comes back through onEvent(SuccessMessage), not as a return value.
                    zhifuDialog.setInitMessage("支付工资", yMoney, ybi);
                    zhifuDialog.show();
                    // Sizes the dialog window to its content in both directions.
                    WindowManager.LayoutParams lp = zhifuDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    zhifuDialog.getWindow().setAttributes(lp);
                }
                break;
        }
    }

    private void choose(String type) {
        // pay_type and the three selected states change together, and each type passed in matches
        // exactly one icon, so exactly one stays selected.
        pay_type = type;
        ivAli.setSelected(type.equals("1"));
        ivWechat.setSelected(type.equals("2"));
        ivYue.setSelected(type.equals("4"));
    }

    /** The password typed in ZhifuDialog; an empty one means the dialog was closed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SuccessMessage event) {
        // Sends the payment only when the code is 200 and a password was typed; otherwise nothing
        // happens.
        if (event.getCode() == 200 && !TextUtils.isEmpty(event.getInputPwd())) {
            payWages(event.getInputPwd());
        }
    }

    /** WeChat's answer from WXPayEntryActivity: 100 paid. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WChatMessage event) {
        // Any other code leaves the screen open without a message.
        if (event.getCode() == 100) {
            success();
        }
    }

    /** payPassword only for the balance ("4"), else null. */
    private void payWages(String payPassword) {
        mMProgressDialog.show("支付中");
        // Copies pay_type into a final local, so the callback branches on the method used for this
        // request even if the user picks another one while it is in flight.
        final String type = pay_type;
        PostRequest<String> request = OkGo.<String>post(UrlConst.Paywages)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("fid", fid)
                .params("pay_type", type);
        // pay_password is sent only when a password was passed, which happens only for balance
        // payments.
        if (payPassword != null) {
            request.params("pay_password", payPassword);
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // When the token check returns 2, handling stops here without a toast.
                    if (CheckTokenUtil.getmsg(jsonObject, FabuZhifuActivity.this) == 2) {
                        return;
                    }
                    if (jsonObject.getInt("code") != 200) {
                        ToastUtil.showShort(FabuZhifuActivity.this, jsonObject.getString("msg"));
                    } else if (type.equals("1")) {
                        // For Alipay, the data sign in the reply is the order string handed to
                        // PayTask.
                        payV2(new Gson().fromJson(response.body(), AlipayData.class).getData().getSign());
                    } else if (type.equals("2")) {
                        // For WeChat, each PayReq field is copied from the reply. The timestamp is
                        // turned into a string because PayReq holds strings.
                        WxPaySign wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                        PayReq req = new PayReq();
                        req.appId = wxPaySign.getData().getAppid();
                        req.partnerId = wxPaySign.getData().getPartnerid();
                        req.prepayId = wxPaySign.getData().getPrepayid();
                        req.nonceStr = wxPaySign.getData().getNoncestr();
                        req.timeStamp = wxPaySign.getData().getTimestamp() + "";
                        req.packageValue = wxPaySign.getData().getPackageX();
                        req.sign = wxPaySign.getData().getSign();
                        ToastUtil.showShort(FabuZhifuActivity.this, "正常调起支付");
                        // The outcome does not come back here; it arrives later as a WChatMessage.
                        api.sendReq(req);
                    } else {
                        // Any other code-200 reply, which here means a balance payment ("4"),
                        // counts as paid at once.
                        success();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("paywages", "onfail: " + response.getException());
            }
        });
    }

    /** 支付宝支付: PayTask blocks, so it runs on its own thread and answers through mHandler. */
    private void payV2(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until Alipay finishes. The true argument asks the SDK to
                // show its loading view.
                Map<String, String> result = new PayTask(FabuZhifuActivity.this).payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Sends the result back to the main thread through mHandler, since views cannot be
                // touched from this thread.
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    private void success() {
        Intent intent = new Intent(this, ZhifuSuccessActivity.class);
        // Passes code "100" and the wage amount to the success screen. finish removes this screen
        // so that back does not return to a paid form.
        intent.putExtra("code", "100");
        intent.putExtra("pay_money", yMoney);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops any Alipay result still queued, so handleMessage does not run on a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
