/*
 * Takes a post draft passed in the Intent, lets the user pick Alipay, WeChat or account balance,
 * and posts the draft with its images to UrlConst.FaBu; the server's reply then starts the chosen
 * payment. Alipay runs on a worker thread and reports back through mHandler, while WeChat results
 * and the balance password arrive as EventBus messages. The success paths end in message 273 on
 * handler, which opens ZhifuSuccessActivity. After a failed Alipay or WeChat attempt, a flag and a
 * once-a-second countdown on handler let faBu retry with the cached signed data instead of posting
 * again. A wrong balance password instead stores the returned fid for yueAgainPay.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ZhifuDialog;
import com.zalnofen.entity.AlipayData;
import com.zalnofen.entity.FaBuBean;
import com.zalnofen.entity.PayResult;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.entity.WChatMessage;
import com.zalnofen.entity.WxPaySign;
import com.zalnofen.entity.ZhiFuMessage;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FabuMoneyActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.iv_ali)
    ImageView ivAli;
    @BindView(R.id.iv_wechat)
    ImageView ivWechat;
    @BindView(R.id.iv_yue)
    ImageView ivYue;
    @BindView(R.id.tv_pay_money)
    TextView tvPayMoney;

    /**
     * Shown while sendNet runs and dismissed in both of its callbacks; built in
     * configDialogDefault.
     */
    private MProgressDialog mMProgressDialog;

    private FaBuBean fabuBean;
    /**
     * Form fields of the last submission; handleSomethingElse adds pay_password to this map, so
     * faBu must have built it before a password arrives.
     */
    private HashMap<String, String> hashMap;
    /**
     * Local image paths, at most three, uploaded as files[0] to files[2]; sendNet reads its size,
     * so faBu must fill it first.
     */
    private List<String> files;
    /**
     * Sent as pay_type: "1" for Alipay (the default set in initView), "2" for WeChat and "4" for
     * balance, kept in step with the selected icon.
     */
    private String pay_type;
    /**
     * Taken from the data field of a wrong-password reply and reused by yueAgainPay to pay without
     * publishing again.
     */
    private String fid;

    /**
     * Cached Alipay reply whose sign faBu hands to payV2 again while aliPayErr is set.
     */
    private AlipayData alipayData;
    private String inputPwd;
    private Handler dialogHandler = new Handler();
    /**
     * Set once the server reports a wrong password; after that each password entry goes to
     * yueAgainPay instead of sendNet.
     */
    private boolean pwdErr = false;
    /**
     * wChatErr and aliPayErr mark a failed attempt whose signed data may be reused; handler clears
     * each one when its countdown reaches zero.
     */
    private boolean wChatErr = false;
    private boolean aliPayErr = false;
    /**
     * Created in initView and used to send the PayReq built from wxPaySign.
     */
    private IWXAPI api;
    public IWXAPI mWxApi;
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created with the activity on the main thread, so the Alipay result sent from the pay thread
     * is handled on the main thread, where the Toasts are shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(FabuMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // After half a second, message 273 opens the success screen; the null
                        // check skips it once onDestroy has dropped handler.
                        if (handler != null) handler.sendEmptyMessageDelayed(273, 500);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        aliPayErr = true;
                        isSend = true;
                        Toast.makeText(FabuMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        if (handler != null) handler.sendEmptyMessage(1);
                    }
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };
    /**
     * Amount text from fabuBean, shown in tvPayMoney, parsed in handleSomethingElse and passed on
     * to the success screen.
     */
    private String payMoney;
    /**
     * Parsed WeChat sign reply, kept so faBu can resend the same request.
     */
    private WxPaySign wxPaySign;

    @Override
    public int getLayout() {
        return R.layout.activity_fabu_money;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity returns to the foreground, so the isRegistered
        // check keeps register from being called twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        configDialogDefault();
        ivAli.setSelected(true);
        pay_type = "1";
        // getPayMoney is called on the extra straight away, so the Intent must carry "fabuBean".
        fabuBean = (FaBuBean) getIntent().getSerializableExtra("fabuBean");
        payMoney = fabuBean.getPayMoney();
        tvPayMoney.setText(payMoney);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    private void configDialogDefault() {
        // Touching outside cancels the progress dialog, and the dismiss listener then clears
        // dialogHandler.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // Dismissing the progress dialog drops everything still queued on
                        // dialogHandler.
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

    @OnClick({R.id.title_back, R.id.iv_ali, R.id.iv_wechat, R.id.iv_yue, R.id.btn_determine})
    public void onViewClicked(View view) {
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
            case R.id.btn_determine:
                faBu();
                break;
        }
    }

    public void faBu() {

        // Retry path: after an Alipay failure within the countdown, the cached order sign goes to
        // payV2 again and nothing is posted to the server.
        if (aliPayErr && ivAli.isSelected()) {
            String sign = alipayData.getData().getSign();
            payV2(sign);
        } else {
            // Same retry rule for WeChat: while wChatErr is set the request is rebuilt from the
            // cached wxPaySign and the post is not published again.
            if (wChatErr && ivWechat.isSelected()) {
                // The sticky ZhiFuMessage with code 100 and the amount is published before WeChat
                // is launched, so a subscriber that registers later still receives it.
                ZhiFuMessage zhiFuMessage = new ZhiFuMessage();
                zhiFuMessage.setCode(100);
                zhiFuMessage.setMoney(payMoney);
                EventBus.getDefault().postSticky(zhiFuMessage);
                PayReq req = new PayReq();
                req.appId = wxPaySign.getData().getAppid();
                req.partnerId = wxPaySign.getData().getPartnerid();
                req.prepayId = wxPaySign.getData().getPrepayid();
                req.nonceStr = wxPaySign.getData().getNoncestr();
                req.timeStamp = wxPaySign.getData().getTimestamp() + "";
                req.packageValue = wxPaySign.getData().getPackageX();
                req.sign = wxPaySign.getData().getSign();
                Toast.makeText(FabuMoneyActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                api.sendReq(req);
                return;
            }
            // A fresh form is built for each new submission; the token comes from preferences and
            // falls back to an empty string.
            hashMap = new HashMap<>();
            hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
            hashMap.put("lng", fabuBean.getLng());
            hashMap.put("lat", fabuBean.getLat());
            hashMap.put("forum", fabuBean.getForum());
            // Forum "2" carries only price here; forum "1" gets its fields in the next block, so
            // there price is added only for work type "1".
            switch (fabuBean.getForum()) {
                case "1":
                    break;
                case "2":
                    hashMap.put("price", fabuBean.getPrice());
                    break;
            }
            if (fabuBean.getForum().equals("1")) {
                // Work type "1" sends a meet time and a price, any other work type sends a salary
                // range of salary_one and salary_two; both send work_type and address.
                if (fabuBean.getWork_type().equals("1")) {
                    hashMap.put("meet_time", fabuBean.getMeet_time());
                    hashMap.put("price", fabuBean.getPrice());
                } else {
                    hashMap.put("salary_one", fabuBean.getSalary_one());
                    hashMap.put("salary_two", fabuBean.getSalary_two());
                }
                hashMap.put("work_type", fabuBean.getWork_type());
                hashMap.put("address", fabuBean.getAddress());
            }
            hashMap.put("title", fabuBean.getTitle());
            hashMap.put("mobile", fabuBean.getMobile());
            hashMap.put("content", fabuBean.getContent());
            hashMap.put("category_id", fabuBean.getCategory_id());
            // Only non-null paths are kept, in the order iv1, iv2, iv3, so a draft with just iv2
            // and iv3 uploads them as files[0] and files[1].
            files = new ArrayList<>();
            if (fabuBean.getIv1() != null) {
                files.add(fabuBean.getIv1());
            }
            if (fabuBean.getIv2() != null) {
                files.add(fabuBean.getIv2());
            }
            if (fabuBean.getIv3() != null) {
                files.add(fabuBean.getIv3());
            }
            hashMap.put("pay_type", pay_type);
            // Balance payment needs a password first: a stored "paypassword" of "0" offers a jump
            // to SettingActivity, otherwise ZhifuDialog shows the amount and balance. sendNet is
            // not called on this path; handleSomethingElse calls it when a SuccessMessage with
            // code 200 arrives.
            if (ivYue.isSelected()) {
                if (PreferenceUtil.getPrefString(this, "paypassword", "").equals("0")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    alertDialog.setTitle("请设置密码");
                    alertDialog.setMessage("请到设直接界面设置密码");
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(FabuMoneyActivity.this, SettingActivity.class));
                        }
                    });
                    alertDialog.setNegativeButton("取消", null);
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                } else {
                    ZhifuDialog zhifuDialog = new ZhifuDialog(this);
                    zhifuDialog.setInitMessage("发布费用", payMoney, fabuBean.getMoney());
                    zhifuDialog.show();
                    // The window size is set after show(), once the dialog has a window with
                    // attributes.
                    WindowManager.LayoutParams lp = zhifuDialog.getWindow().getAttributes();
                    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    zhifuDialog.getWindow().setAttributes(lp);
                }
            } else {
                sendNet(hashMap);
            }
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. The balance check is
     * strict: with balance "10" and payMoney "10", 10 − 10 = 0 is not above zero, so the
     * insufficient-balance toast appears. The first password goes into the publish request; after
     * a wrong-password reply, pwdErr sends later entries to yueAgainPay with the stored fid.
     */
    @Subscribe
    public void handleSomethingElse(SuccessMessage event) {
        if (event.getCode() == 200) {
            inputPwd = event.getInputPwd();
            hashMap.put("pay_password", inputPwd);
            float balance = Float.parseFloat(fabuBean.getMoney());
            float pay = Float.parseFloat(payMoney);
            if ((balance - pay) > 0) {
                if (!pwdErr) {
                    sendNet(hashMap);
                } else {
                    yueAgainPay();
                }
                hideKeyborad();
            } else {
                ToastUtil.showShort(this, "当前余额不足");
                hideKeyborad();
            }
        }
    }

    private boolean isWxSend = false;
    private int wxCountdown = 300;

    /**
     * Code 200 puts WeChat into retry mode and starts the countdown: message 2 lowers wxCountdown
     * once a second while isWxSend holds, and clears wChatErr after about 300 ticks. Code 100
     * opens the success screen after half a second.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WChatMessage event) {
        if (event.getCode() == 200) {
            wChatErr = true;
            isWxSend = true;
            handler.sendEmptyMessage(2);
        } else if (event.getCode() == 100) {
            handler.sendEmptyMessageDelayed(273, 500);
        }
    }

    /**
     * Posts the form plus images, tagged with this activity; the reply is read according to which
     * icon is selected when it arrives, not according to pay_type.
     */
    public void sendNet(HashMap<String, String> hashMap) {
        mMProgressDialog.show("请求中");
        PostRequest<String> request = OkGo.<String>post(UrlConst.FaBu)
                .tag(this)
                .params(hashMap);
        // Each path becomes a multipart file part named files[i].
        if (files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                request.params("files[" + i + "]", new File(files.get(i)));
            }
        }
        Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            // keep credentials out of the log
            if ("token".equals(key) || "pay_password".equals(key)) {
                val = "***";
            }
            LogUtil.e(key + " = " + val + " \n");
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(final Response<String> response) {
                mMProgressDialog.dismiss();
                try {
                    JSONObject root = new JSONObject(response.body());
                    // On code 200, Alipay starts payV2 with the returned sign and WeChat builds a
                    // PayReq from the returned sign data. For balance payment the payment is
                    // already settled, so only the success screen follows. If the matching retry
                    // flag is set, the reply starts no payment.
                    if (root.getInt("code") == 200) {
                        if (ivAli.isSelected()) {
                            if (!aliPayErr) {
                                alipayData = new Gson().fromJson(response.body(), AlipayData.class);
                                String sign = alipayData.getData().getSign();
                                payV2(sign);
                            }
                        } else if (ivWechat.isSelected()) {
                            if (!wChatErr) {
                                ZhiFuMessage zhiFuMessage = new ZhiFuMessage();
                                zhiFuMessage.setCode(100);
                                zhiFuMessage.setMoney(payMoney);
                                EventBus.getDefault().postSticky(zhiFuMessage);
                                wxPaySign = new Gson().fromJson(response.body(), WxPaySign.class);
                                PayReq req = new PayReq();
                                req.appId = wxPaySign.getData().getAppid();
                                req.partnerId = wxPaySign.getData().getPartnerid();
                                req.prepayId = wxPaySign.getData().getPrepayid();
                                req.nonceStr = wxPaySign.getData().getNoncestr();
                                req.timeStamp = wxPaySign.getData().getTimestamp() + "";
                                req.packageValue = wxPaySign.getData().getPackageX();
                                req.sign = wxPaySign.getData().getSign();
                                Toast.makeText(FabuMoneyActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                api.sendReq(req);
                            }
                        } else if (ivYue.isSelected()) {
                            if (handler != null) handler.sendEmptyMessageDelayed(273, 500);
                        }
                    } else {
                        ToastUtil.showShort(FabuMoneyActivity.this, root.getString("msg"));
                        // The exact message text decides wrong-password handling; in that case
                        // data holds the fid later used by yueAgainPay.
                        if (root.getString("msg").equals("支付密码错误")) {
                            pwdErr = true;
                            fid = root.getString("data");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the progress dialog was already dismissed
                    // at the top.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only dismisses the dialog; no flag changes, so pressing the
                // button again repeats the same path.
                mMProgressDialog.dismiss();
            }
        });
    }

    /**
     * Toggles the soft keyboard when the input method is active; called after each password entry,
     * whether the balance is sufficient or not.
     */
    public void hideKeyborad() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
            // 如果开启
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Gates the Alipay countdown ticks; set on Alipay failure and cleared in onDestroy.
     */
    private boolean isSend = false;
    private int aliCountdown = 300;
    /**
     * Message 273 opens the success screen with code "100" and the amount. Messages 1 and 2 are
     * the Alipay and WeChat countdown ticks, which reschedule themselves through showTime and
     * showChat until the counter reaches zero and the retry flag is cleared.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //支付成功
            if (msg.what == 273) {
                Intent intent = new Intent(FabuMoneyActivity.this, ZhifuSuccessActivity.class);
                intent.putExtra("code", "100");
                intent.putExtra("pay_money", payMoney);
                startActivity(intent);
            } else if (msg.what == 1) {
                // From 300, each tick one second apart lowers the counter; the tick that sees 0
                // clears aliPayErr and schedules nothing more. If isSend is false, the chain stops
                // without clearing the flag.
                if (aliCountdown > 0) {
                    if (isSend)
                        showTime();
                } else {
                    aliPayErr = false;
                }
            } else if (msg.what == 2) {
                if (wxCountdown > 0) {
                    if (isWxSend)
                        showChat();
                } else {
                    wChatErr = false;
                }
            }
        }
    };

    /**
     * Decrements first and then schedules the next tick, so handler sees the new value one second
     * later.
     */
    private void showTime() {
        aliCountdown--;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    private void showChat() {
        wxCountdown--;
        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    public void payV2(final String orderInfo) {

        // PayTask.payV2 blocks until the Alipay flow ends; its result map goes to mHandler as
        // SDK_PAY_FLAG so that it is handled on the main thread.
        Log.e("TAG", "payV2: " + orderInfo);
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(FabuMoneyActivity.this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isSend = false;
        isWxSend = false;
        // Pending ticks and the delayed success message are removed before the handler reference
        // is dropped; answers that arrive later find it null and send nothing.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(273);
        handler = null;
    }

    /**
     * Pays for the already-created post identified by fid with the newly entered password through
     * UrlConst.Money_Pay. A separate map is used, so the publish form in hashMap stays as it was.
     * Code 200 opens the success screen at once; other codes show the server message.
     */
    public void yueAgainPay() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("fid", fid);
        hashMap.put("pay_password", inputPwd);
        OkGo.<String>post(UrlConst.Money_Pay)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("request--onSuccess--" + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                if (handler != null) handler.sendEmptyMessage(273);
                            } else {
                                ToastUtil.showShort(FabuMoneyActivity.this, root.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors here are only logged; pwdErr stays set, so the next password
                        // entry calls this method again.
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside the focused EditText, the keyboard is hidden before normal
        // dispatch. Other actions go straight to the window and fall back to onTouchEvent when
        // nothing consumes them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the touch point with the field's window location and size. For example, a field
        // at (20, 100) sized 200×50 keeps the keyboard for a touch at x=50, y=120 and hides it for
        // y=200. No focus, or focus on a non-EditText view, returns false.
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
