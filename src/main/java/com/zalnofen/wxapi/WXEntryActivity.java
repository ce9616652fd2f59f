/*
 * Receives WeChat SDK callbacks for login, account binding and sharing, and turns a successful
 * login authorisation into a chain of asynchronous OkGo requests. onResp checks the response type.
 * Share results, cancels and denials show a toast, and some of them close the activity. A login
 * code goes to getAccessToken and then to isValidity, which calls getPersonInfo either directly or
 * through getRefreshToken when the token check fails. getPersonInfo then branches on the static
 * tag read in onCreate: "login" posts the profile to the app's own login endpoint in thePartLogin,
 * and "bind" broadcasts the openid locally and finishes.
 */
package com.zalnofen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;
import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.zalnofen.BaseApplication;
import com.zalnofen.activity.BindPhoneActivity;
import com.zalnofen.activity.MainActivity;
import com.zalnofen.constant.Constant;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.LoginBean;
import com.zalnofen.entity.WeBean;
import com.zalnofen.entity.WePresonInfo;
import com.zalnofen.util.ExampleUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * These values are compared against baseResp.getType() to tell a login (SendAuth) response
     * from a share response; in the ERR_OK branch any other type matches no case and nothing
     * happens.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
    private static final int RETURN_MSG_TYPE_SHARE = 2; //分享

    /**
     * The field is static, so the value read in onCreate is shared by every instance and by the
     * network callbacks. "login" and "bind" choose what getPersonInfo does with the profile, and
     * on a cancel or denial any value other than "login" gets the binding-failure toast.
     */
    private static String tag;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();

    /**
     * Builds the progress dialog once per activity; touching outside cancels it, and any dismissal
     * clears all pending work on mHandler.
     */
    private void configDialogDefault() {
        /*
         * 创建对话框
		 */
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // A null token makes removeCallbacksAndMessages drop every callback and
                        // message queued on this Handler.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read before handleIntent so that onResp, which handleIntent may call straight
        // away, sees the current tag. The empty default means tag is never null, so tag.equals
        // cannot throw.
        tag = PreferenceUtil.getPrefString(this, "WEIXIN_TAG", "");
        // The shared application API parses the WeChat result carried in the launch intent and
        // dispatches it to onReq or onResp on this activity.
        BaseApplication.mWxApi.handleIntent(getIntent(), this);
        OkHttpUtil.initOkHttp(this);
        // The dialog is built after handleIntent; thePartLogin, its only caller of show, runs from
        // a network callback, not during handleIntent.
        configDialogDefault();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent keeps getIntent() in step with the newest WeChat result when this activity
        // instance is reused.
        setIntent(intent);
        BaseApplication.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Error codes other than cancel, denied and OK match no case, so the activity stays open
        // with no message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // A cancelled share shows a toast without calling finish(), while a cancelled
                // login or bind shows a toast and closes.
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType())
                    ToastUtil.showShort(this, "分享失败");
                else {
                    if (tag.equals("login"))
                        ToastUtil.showShort(this, "登录失败");
                    else
                        ToastUtil.showShort(this, "绑定失败");
                    finish();
                }
                break;
            // A denied authorisation is handled exactly like a user cancel.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (RETURN_MSG_TYPE_SHARE == baseResp.getType())
                    ToastUtil.showShort(this, "分享失败");
                else {
                    if (tag.equals("login"))
                        ToastUtil.showShort(this, "登录失败");
                    else
                        ToastUtil.showShort(this, "绑定失败");
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        //拿到了微信返回的code,立马再去请求access_token
                        int errCode = baseResp.errCode;
                        Log.e("TAG", "onResp: " + errCode);
                        if (errCode == BaseResp.ErrCode.ERR_OK) {
                            // The cast holds because a type-1 response comes from a SendAuth
                            // request; its code is a one-time authorisation code.
                            String authCode = ((SendAuth.Resp) baseResp).code;
                            // Starts the chain: token exchange, then token check, then the user
                            // info request (with a refresh first if the check fails).
                            getAccessToken(authCode);
                        }
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        //微信发送成功
                        ToastUtil.showShort(this, "微信分享成功");
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * 第一次请求登陆接口
     *
     * @param code code
     */
    private void getAccessToken(String code) {
        HttpUtils httpUtils = new HttpUtils();
        // The app secret and the one-time code travel in the query of a GET to WeChat's OAuth
        // token endpoint; grant_type authorization_code marks a code exchange.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=" + Constant.WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
        // tag(this) groups the request under this activity so OkGo can cancel it by tag.
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.e("TAG", "onSuccess");
                        Gson gson = new Gson();
                        // Fields missing from the reply stay null in WeBean and are passed to
                        // isValidity as they are.
                        WeBean weBean = gson.fromJson(body, WeBean.class);
                        //授权码
                        isValidity(weBean.getAccessToken(), weBean.getOpenid(), weBean.getRefreshToken());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });

    }

    /**
     * 延长授权码过期时间
     *
     * @param refreshToken 延长token
     */
    private void getRefreshToken(String refreshToken) {
        HttpUtils httpUtils = new HttpUtils();
        // The refresh exchange sends only the app id and the refresh token; its reply carries a
        // new access_token and openid.
        String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=YOUR_WX_APP_ID&grant_type=refresh_token&refresh_token=" + refreshToken;
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.e("TAG", "onSuccess");
                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // getString throws JSONException when a key is missing, so a reply
                                // without access_token or openid ends in the catch and the chain
                                // stops there.
                                String access_token = jsonObject.getString("access_token");
                                String openid = jsonObject.getString("openid");
                                //得到个人信息
                                getPersonInfo(access_token, openid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });
    }

    /**
     * 验证个人身份信息是否可用
     *
     * @param accessToken  授权码
     * @param openid       用户openid
     * @param refreshToken 延长token
     */
    private void isValidity(String accessToken, String openid, String refreshToken) {
        // Asks WeChat whether this access token is valid for this openid; the reply carries an
        // errcode field.
        String url = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken + "&openid=" + openid;
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.e("TAG", "onSuccess: " + body);
                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // getInt also throws when errcode is absent, which stops the chain
                                // in the catch.
                                int errcode = jsonObject.getInt("errcode");
                                // For example, errcode 0 goes straight to getPersonInfo with the
                                // original token, while any nonzero value, such as one for an
                                // expired token, calls getRefreshToken, whose handler then calls
                                // getPersonInfo with the new token.
                                if (errcode == 0) {
                                    getPersonInfo(accessToken, openid);
                                } else
                                    getRefreshToken(refreshToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });
    }

    /**
     * 第二次请求登陆，获取用户个人信息
     *
     * @param accessToken 授权码
     * @param openid      用户openid
     */
    private void getPersonInfo(String accessToken, String openid) {
        HttpUtils httpUtils = new HttpUtils();
        // Fetches the WeChat profile for this token and openid; WePresonInfo supplies the unionid,
        // nickname, avatar URL and openid used below.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        OkGo.<String>get(url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Log.e("TAG", "onSuccess: " + body);
                        if (body != null) {
                            Gson gson = new Gson();
                            WePresonInfo wePresonInfo = gson.fromJson(body, WePresonInfo.class);
                            // A tag that is neither "login" nor "bind" leaves the activity open
                            // with no further action.
                            if (tag.equals("login")) {
                                //处理JSON
                                thePartLogin(wePresonInfo);
                                // These writes run right after thePartLogin starts its
                                // asynchronous post, so they are stored before the login reply
                                // arrives; a successful reply then overwrites "username".
                                PreferenceUtil.setPrefString(WXEntryActivity.this, "wx", wePresonInfo.getUnionid());
                                PreferenceUtil.setPrefString(WXEntryActivity.this, "username", wePresonInfo.getNickname());
                            } else if (tag.equals("bind")) {
                                // A local broadcast with action "bind"; receivers in this process
                                // read the openid from the "openidaccount" extra.
                                Intent intent = new Intent("bind");
                                intent.putExtra("openidaccount", wePresonInfo.getOpenid());
                                LocalBroadcastManager.getInstance(WXEntryActivity.this).sendBroadcast(intent);
                                LogUtil.e("openid" + openid);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });
    }

    private void thePartLogin(WePresonInfo wePresonInfo) {
        // Shown while the login post is in flight and dismissed in both onSuccess and onError.
        mMProgressDialog.show("登录中");
        Log.e("wx", wePresonInfo.getUnionid());
        Log.e("username", wePresonInfo.getNickname());
        Log.e("avatar", wePresonInfo.getHeadimgurl());
        String equipmentnumber = ExampleUtil.getDeviceId(getApplicationContext());
        LogUtil.e("equipmentnumber" + equipmentnumber);
        // Form POST of the unionid, nickname and device fields to the app's own third-party login
        // endpoint in UrlConst.threelogin.
        OkGo.<String>post(UrlConst.threelogin)
                .tag(this)
                .params("wx", wePresonInfo.getUnionid())
                .params("username", wePresonInfo.getNickname())
                .params("equipment", "android")
                .params("equipmentnumber", equipmentnumber)
                .params("equipmenttype", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        String body = response.body();
                        Log.e("TAG", "WEIXIN");
                        if (body != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                // Only code 200 counts as handled; any other code shows the
                                // server's msg and keeps the activity open.
                                if (jsonObject.getInt("code") == 200) {
                                    // An exact match on the server text (it asks to bind a phone
                                    // number) sends the user to BindPhoneActivity instead of
                                    // logging in.
                                    if (jsonObject.getString("msg").equals("请绑定手机号")) {
                                        Intent intent = new Intent(WXEntryActivity.this, BindPhoneActivity.class);
                                        // BindPhoneActivity gets tag "wx" plus the unionid and
                                        // nickname, and this activity closes.
                                        intent.putExtra("tag", "wx");
                                        intent.putExtra("wx", wePresonInfo.getUnionid());
                                        intent.putExtra("username", wePresonInfo.getNickname());
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Gson gson = new Gson();
                                        // The whole body is parsed again as LoginBean, and each
                                        // user field from getData() is copied into preferences
                                        // under its own key.
                                        LoginBean loginBean = gson.fromJson(body, LoginBean.class);
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "avatar", loginBean.getData().getAvatar());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "username", loginBean.getData().getUsername());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "user_token", loginBean.getData().getToken());
                                        // userType is stored as a string by concatenating it with
                                        // "".
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "user_type", "" + loginBean.getData().getUserType());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "mobile", loginBean.getData().getMobile());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "is_bond", loginBean.getData().getIsBond());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "is_sm", loginBean.getData().getIsSm());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "is_review", loginBean.getData().getIs_review());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "gender", loginBean.getData().getSex());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "paypassword", loginBean.getData().getPayPassword());  //支付密码
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "userid", loginBean.getData().getId());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "alipay_account", loginBean.getData().getAlipayAccount());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "alipay_real_name", loginBean.getData().getAlipayRealName());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "openidaccount", loginBean.getData().getOpenidaccount());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "bank_card", loginBean.getData().getBank_card());
                                        PreferenceUtil.setPrefString(WXEntryActivity.this, "notice", loginBean.getData().getNotice());
                                        Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                        // Reports the signed-in user id to the analytics SDK.
                                        MobclickAgent.onProfileSignIn(loginBean.getData().getId());
                                        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                        // finish() only marks the activity for closing, so
                                        // connnect() still runs after it.
                                        BaseApplication.getApp().connnect();
                                    }
                                } else {
                                    Toast.makeText(WXEntryActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException ignored) {

                            }
                        }
                    }

                    // The dialog is dismissed here too, so a failed request does not leave it on
                    // screen.
                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("TAG", "onSuccess: " + response.getException());
                    }
                });

    }

    static LoginListener mLoginListener;

    /**
     * The listener is stored in a static field, so the reference outlives any one activity
     * instance; a later call replaces it.
     */
    public static void setLoginListener(LoginListener loginListener) {
        mLoginListener = loginListener;
    }

    public interface LoginListener {
        void login();
    }
}
