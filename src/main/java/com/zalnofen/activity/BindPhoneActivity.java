/*
 * Lets a user coming from a WeChat or QQ sign-in attach a phone number and password to that
 * account. The get-code button checks the phone format and asks the server to send a code. A
 * Handler-driven countdown then relabels that button each second until it can be pressed again.
 * The confirm button checks the code and both password fields and has the server verify the code;
 * then the "tag" intent extra picks a bind request, which carries the social id and username from
 * the intent. On a successful bind the returned profile is saved to preferences and the user moves
 * to MainActivity.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.LoginBean;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {


    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.login_code)
    EditText loginCode;
    @BindView(R.id.tv_code)
    TextView tvCode;

    Boolean enabled = true;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    /**
     * Only the progress dialog's dismiss listener touches this; the countdown runs on the handler
     * field further down, not on this one.
     */
    private Handler mHandler = new Handler();
    private MProgressDialog mMProgressDialog;
    /**
     * Counts down from 60 once a code has been sent; handleMessage puts it back to 60 when it
     * reaches 0.
     */
    private int countdownSeconds = 60;
    private String wx;
    private String token;
    private String avatar;
    private String username;
    private String equipmentnumber;
    /**
     * Set true only after the server accepts a send-code request and back to false in onDestroy;
     * while true, each handled tick schedules the next one.
     */
    private boolean isSend = false;
    @BindView(R.id.login_password)
    EditText loginPassword;
    @BindView(R.id.login_passwordagain)
    EditText loginPasswordagain;



    /**
     * 配置加载Dialog
     */
    private void configDialogDefault() {
        // The dialog can be closed by touching outside it, and closing it clears anything still
        // queued on mHandler.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {//隐藏加载框的监听事件
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();

    }


    @Override
    public int getLayout() {
        return R.layout.activity_bindphone;
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        configDialogDefault();
        // The wx extra carries the social account id for both kinds of binding; bindqq sends this
        // same value under the qq key.
        wx = getIntent().getStringExtra("wx");
        username = getIntent().getStringExtra("username");
        // Prepares the helper used by getVcode and checkCode; bindwx and bindqq go through OkGo
        // instead.
        OkHttpUtil.initOkHttp(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        // topView is sized to stand in for the status bar, the status bar text is dark, and
        // keyboardEnable lets the layout react to the soft keyboard.
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).keyboardEnable(true).init();
    }


    @Override
    public void initEvents() {

    }


    /**
     * One listener for three views: back closes the screen, determine runs the form checks, and
     * btn_get_code requests a code.
     */
    @OnClick({R.id.title_back, R.id.determine, R.id.btn_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.determine:
                // Checks run in order and the first failure shows its toast and stops. For
                // example, a code with passwords "abc12" and "abc12" passes the three empty checks
                // but fails the 6 to 12 length check, so checkCode is not reached.
                if (TextUtils.isEmpty(loginCode.getText().toString())){
                    Toast.makeText(this, "未输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(loginPassword.getText().toString())){
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                    return;
                }else if (TextUtils.isEmpty(loginPasswordagain.getText().toString())){
                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                }else if (loginPassword.length()< 6 || loginPassword.length()> 12){
                    Toast.makeText(this, "密码要属于6-12位字符", Toast.LENGTH_SHORT).show();
                }else if (!TextUtils.equals(loginPassword.getText().toString(), loginPasswordagain.getText().toString())){
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                }else {
                    checkCode();
                }

                break;
            case R.id.btn_get_code:
                // No request is sent unless CheckPhoneNumberUtil accepts the number.
                if (!CheckPhoneNumberUtil.isPhoneNum(loginPhone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    getVcode();
                }

                break;
        }
    }


    /**
     * Takes one second off the counter and posts message 1 after 1000 ms. handleMessage calls back
     * here while isSend is true, so the two form a loop that ends when the counter reaches 0.
     */
    private void showTime() {
        countdownSeconds--;
        handler.sendEmptyMessageDelayed(1, 1000);
    }


    /**
     * Posts the phone number with type "5" to the send-code endpoint, showing the dialog until the
     * response or failure arrives; a failure only closes the dialog and logs.
     */
    public void getVcode() {
        mMProgressDialog.show("请求中");
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", loginPhone.getText().toString());
        map.put("type", "5");
        OkHttpUtil.postSubmitForm(UrlConst.Send_code, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("request--onSuccess--" + data);

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Code 200 starts the countdown: the counter goes from 60 to 59 and the button
                    // reads 59 one second later.
                    if (jsonObject.getInt("code") == 200) {
                        isSend = true;
                        showTime();
                    } else {
                        // Any other code shows the server's msg and the countdown is not started.
                        Toast.makeText(BindPhoneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String message) {
                mMProgressDialog.dismiss();
                LogUtil.e("uploadvideo--failed--" + message);
            }
        });
    }

    /**
     * Asks the server to verify the phone and code pair. Only a code 200 reply leads on to a bind
     * call, and the "tag" extra chooses which one; any other tag leaves the screen as it is once
     * the dialog closes.
     */
    public void checkCode() {
        mMProgressDialog.show("请求中");
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", loginPhone.getText().toString());
        map.put("code", loginCode.getText().toString());
        OkHttpUtil.postSubmitForm(UrlConst.Check_code, map, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("checkcode--onSuccess--" + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        if (getIntent().getStringExtra("tag").equals("wx")) { // 微信绑定
                            bindwx();
                        } else if (getIntent().getStringExtra("tag").equals("qq")) { // QQ绑定

                            bindqq();
                        }
                    } else {
                        Toast.makeText(BindPhoneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String message) {
                mMProgressDialog.dismiss();
                LogUtil.e("checkcode--failed--" + message);
            }
        });
    }

    /**
     * Sends the WeChat id and username from the intent together with the phone and the chosen
     * password. A code 200 reply is parsed a second time into LoginBean and its profile fields are
     * stored as preference strings; any other code shows the server's msg.
     */
    public void bindwx() {
        OkGo.<String>post(UrlConst.threemobile)
                .tag(this)
                .params("wx", wx)
                .params("username", username)
                .params("mobile", loginPhone.getText().toString())
                .params("password", loginPassword.getText().toString())

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String data = response.body();
                        // the response carries the login token, so it is not written to the log
                        Log.e("TAG", "bindwx: response received");
                        // A null body produces no message. A body that is not valid JSON lands in
                        // the catch block, which does nothing, so the screen stays as it is.
                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                if (jsonObject.getInt("code") == 200) {
                                    ToastUtil.showShort(BindPhoneActivity.this, "绑定成功");
                                    LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "avatar", loginBean.getData().getAvatar());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "username", loginBean.getData().getUsername());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "user_token", loginBean.getData().getToken());
                                    // Appending an empty string turns the user type into a String,
                                    // which is what setPrefString takes.
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "user_type", loginBean.getData().getUserType() + "");
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "mobile", loginBean.getData().getMobile());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "is_bond", loginBean.getData().getIsBond());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "is_sm", loginBean.getData().getIsSm());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "gender", loginBean.getData().getSex());//性别
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "paypassword", loginBean.getData().getPayPassword());//支付密码
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "userid", loginBean.getData().getId());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "alipay_account", loginBean.getData().getAlipayAccount());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "alipay_real_name", loginBean.getData().getAlipayRealName());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "openidaccount", loginBean.getData().getOpenidaccount());
                                    PreferenceUtil.setPrefString(
                                            BindPhoneActivity.this,
                                            "bank_card",
                                            loginBean.getData().getBank_card());
                                    // The main screen is opened and this one closed. Only then is
                                    // connnect called, so the token saved above is already in
                                    // preferences when it runs.
                                    Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                                    finish();
                                    startActivity(intent);
                                    BaseApplication.getApp().connnect();
                                } else {
                                    ToastUtil.showShort(BindPhoneActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network or HTTP failure only logs the exception; the user sees no
                        // toast.
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }


                });
    }


    /**
     * Same request and reply handling as bindwx, except that the id held in wx is sent under the
     * qq key and MainActivity is started before finish is called.
     */
    public void bindqq() {
        OkGo.<String>post(UrlConst.threemobile)
                .tag(this)
                .params("qq", wx)
                .params("username", username)
                .params("mobile", loginPhone.getText().toString())
                .params("password", loginPassword.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        String data = response.body();
                        // the response carries the login token, so it is not written to the log
                        Log.e("TAG", "bindqq: response received");
                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);

                                // On code 200 the same preference keys are written as in bindwx,
                                // so either bind path leaves the same stored profile.
                                if (jsonObject.getInt("code") == 200) {
                                    ToastUtil.showShort(BindPhoneActivity.this, "绑定成功");
                                    LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "avatar", loginBean.getData().getAvatar());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "username", loginBean.getData().getUsername());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "user_token", loginBean.getData().getToken());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "user_type", loginBean.getData().getUserType() + "");
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "mobile", loginBean.getData().getMobile());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "is_bond", loginBean.getData().getIsBond());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "is_sm", loginBean.getData().getIsSm());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "gender", loginBean.getData().getSex());//性别
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "paypassword", loginBean.getData().getPayPassword());//支付密码
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "userid", loginBean.getData().getId());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "alipay_account", loginBean.getData().getAlipayAccount());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "alipay_real_name", loginBean.getData().getAlipayRealName());
                                    PreferenceUtil.setPrefString(BindPhoneActivity.this, "openidaccount", loginBean.getData().getOpenidaccount());
                                    PreferenceUtil.setPrefString(
                                            BindPhoneActivity.this,
                                            "bank_card",
                                            loginBean.getData().getBank_card());
                                    Intent intent = new Intent(BindPhoneActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    BaseApplication.getApp().connnect();
                                } else {
                                    ToastUtil.showShort(BindPhoneActivity.this, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {

                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // As in bindwx, a failed request is only logged.
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }


                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the views again after the base class setup in super.onCreate has run.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing isSend keeps any tick that still runs from queueing another.
        isSend = false;

        LogUtil.e("destroy");
        // The handler was created on the main thread, so its looper is the main one; removing its
        // queued messages stops a pending tick from updating btnGetCode after the screen is gone.
        if (handler != null && handler.getLooper() == Looper.getMainLooper()) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A Handler built without a looper uses the looper of the thread that creates the activity, so
     * ticks run on the UI thread and can change btnGetCode directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Worked through: after a successful send the button shows 59, 58 and so on down
                // to 1, one per second, and is not clickable. When the counter reaches 0 the
                // original label returns, the button becomes clickable, and the counter is back at
                // 60 for the next send.
                if (countdownSeconds > 0) {

                    btnGetCode.setText(countdownSeconds + "");
                    btnGetCode.setClickable(false);
                    if (isSend == true) {
                        showTime();
                    }
                } else {
                    btnGetCode.setText("获取验证码");
                    btnGetCode.setClickable(true);
                    countdownSeconds = 60;
                }
            }
        }
    };
}
