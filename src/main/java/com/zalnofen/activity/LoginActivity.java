/*
 * Checks the phone and password fields, posts them to the login endpoint, and copies the reply's
 * user data into preferences that other screens read back by key. initView fills the fields from
 * the registration extras. configDialogDefault builds the progress dialog, which login shows and
 * both request callbacks dismiss. onViewClicked sends each of the three buttons to validation, to
 * the account-type dialog, or to a WeChat authorization request. The WeChat path only records a
 * tag and sends the request; nothing in this class receives the reply.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.RegisterTypeDialog;
import com.zalnofen.entity.LoginBean;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in with phone and password (member/login), or through WeChat. A successful log-in stores the
 * user in preferences, opens MainActivity and connects the chat socket. Registration starts here:
 * RegisterTypeDialog picks the kind of account for RegisterActivity, which hands the new account's
 * phone and password back as register_phone and register_pwd.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Placeholder the immersion bar sizes to the status bar height, so the content starts below
     * it.
     */
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.login_password)
    EditText loginPassword;
    private MProgressDialog mMProgressDialog;
    /**
     * Created along with the activity, so it posts to the thread that built it; the dialog's
     * dismiss listener clears its queue.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // keyboardEnable(true) lets the immersion bar adjust the layout while the soft keyboard is
        // open over the two input fields.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        // The dialog has to exist before any click can reach login, which calls show on it without
        // a null check.
        configDialogDefault();
        String phone = getIntent().getStringExtra("register_phone");
        // Only the registration hand-back carries register_phone, and the password is copied only
        // when it is present, so a plain launch leaves both fields empty.
        if (phone != null) {
            loginPhone.setText(phone);
            loginPassword.setText(getIntent().getStringExtra("register_pwd"));
        }
    }

    @Override
    public void initData() {

    }

    private void configDialogDefault() {
        // A tap outside dismisses the spinner while the request keeps running; the callbacks later
        // call dismiss again.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // A null token removes every pending callback and message of this handler,
                        // not one in particular.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }

    @OnClick({R.id.determine, R.id.tv_register, R.id.tv_weixin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.determine:
                // The phone is checked first, so with both fields wrong only the phone toast
                // shows; the password is only checked for being empty.
                if (!CheckPhoneNumberUtil.isPhoneNum(loginPhone.getText().toString())) {
                    ToastUtil.showShort(this, "请输入正确的手机号码");
                } else if (TextUtils.isEmpty(loginPassword.getText().toString())) {
                    ToastUtil.showShort(this, "请输入密码");
                } else {
                    login();
                }
                break;
            case R.id.tv_register:
                // Declared final because the listener captures it and dismisses it before opening
                // RegisterActivity with the chosen type as zhucetype.
                final RegisterTypeDialog registerTypeDialog = new RegisterTypeDialog(this);
                registerTypeDialog.setListener(new StringListener() {
                    @Override
                    public void onClick(String type) {
                        registerTypeDialog.dismiss();
                        startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("zhucetype", type));
                    }
                });
                registerTypeDialog.show();
                break;
            case R.id.tv_weixin:
                IWXAPI api = BaseApplication.mWxApi;
                // Returns instead of breaking, so when WeChat is missing no tag is stored and no
                // request is sent.
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShort(this, "您还未安装微信客户端");
                    return;
                }
                // Stores "login" under WEIXIN_TAG so that whatever reads the WeChat result can
                // tell this authorization is for logging in.
                PreferenceUtil.setPrefString(this, "WEIXIN_TAG", "login");
                SendAuth.Req req = new SendAuth.Req();
                // The snsapi_userinfo scope asks for the user's profile. In the WeChat SDK the
                // state string comes back with the authorization response.
                req.scope = "snsapi_userinfo";
                req.state = "youzhai_wx_login";
                api.sendReq(req);
                break;
        }
    }

    //登录
    private void login() {
        // Shown before the post starts; onSuccess and onError both dismiss it, whatever the
        // outcome.
        mMProgressDialog.show("登录中...");
        // tag(this) groups the request under this activity, so OkGo can cancel it by that tag.
        OkGo.<String>post(UrlConst.Login)
                .tag(this)
                .params("mobile", loginPhone.getText().toString())
                .params("password", loginPassword.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The code is read from a raw JSONObject first, and Gson parses the
                            // full bean only on 200. A body that is not JSON, or has no code,
                            // throws JSONException, which is only printed, so the user gets no
                            // message.
                            if (jsonObject.getInt("code") == 200) {
                                LoginBean loginBean = new Gson().fromJson(response.body(), LoginBean.class);
                                // Each value goes in under a fixed key as a string. user_type is
                                // turned into text with "" +. Other screens read user_token from
                                // here as the request token.
                                PreferenceUtil.setPrefString(LoginActivity.this, "avatar", loginBean.getData().getAvatar());
                                PreferenceUtil.setPrefString(LoginActivity.this, "username", loginBean.getData().getUsername());
                                PreferenceUtil.setPrefString(LoginActivity.this, "user_token", loginBean.getData().getToken());
                                PreferenceUtil.setPrefString(LoginActivity.this, "user_type", "" + loginBean.getData().getUserType());
                                PreferenceUtil.setPrefString(LoginActivity.this, "mobile", loginBean.getData().getMobile());
                                PreferenceUtil.setPrefString(LoginActivity.this, "is_bond", loginBean.getData().getIsBond());
                                PreferenceUtil.setPrefString(LoginActivity.this, "is_sm", loginBean.getData().getIsSm());
                                PreferenceUtil.setPrefString(LoginActivity.this, "is_review", loginBean.getData().getIs_review());
                                PreferenceUtil.setPrefString(LoginActivity.this, "gender", loginBean.getData().getSex());
                                PreferenceUtil.setPrefString(LoginActivity.this, "paypassword", loginBean.getData().getPayPassword());  //支付密码
                                PreferenceUtil.setPrefString(LoginActivity.this, "userid", loginBean.getData().getId());
                                PreferenceUtil.setPrefString(LoginActivity.this, "alipay_account", loginBean.getData().getAlipayAccount());
                                PreferenceUtil.setPrefString(LoginActivity.this, "alipay_real_name", loginBean.getData().getAlipayRealName());
                                PreferenceUtil.setPrefString(LoginActivity.this, "openidaccount", loginBean.getData().getOpenidaccount());
                                PreferenceUtil.setPrefString(LoginActivity.this, "bank_card", loginBean.getData().getBank_card());
                                PreferenceUtil.setPrefString(LoginActivity.this, "notice", loginBean.getData().getNotice());
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                MobclickAgent.onProfileSignIn(loginBean.getData().getId());
                                // MainActivity is started before finish, so back does not return
                                // to this screen. The socket connects only after that.
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                finish();
                                BaseApplication.getApp().connnect();
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        // A network failure is only logged; the user sees the spinner close with
                        // no toast.
                        LogUtil.e("login--failed--" + response.getException());
                    }
                });
    }
}
