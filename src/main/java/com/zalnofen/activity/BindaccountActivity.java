/*
 * Lets the user link a WeChat openid and/or an Alipay account with its real name to their account
 * on the server. Saved values are loaded from preferences into the fields, and the text of tvBind
 * doubles as the "WeChat bound" flag. Tapping the WeChat row starts a WeChat authorization, and a
 * local broadcast with action "bind" later supplies the openid through LocalReceiver. The confirm
 * button checks which combination is filled in and calls bind(), which posts everything to the
 * server. On success bind() saves the values back to preferences, broadcasts "bind" and closes the
 * screen; a CheckTokenMessage from EventBus repeats bind() without showing the dialog again.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maning.mndialoglibrary.MProgressDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定微信或支付宝账号
 */

public class BindaccountActivity extends BaseActivity {

    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.title_title)
    TextView tvTitle;
    @BindView(R.id.iv_weixin)
    ImageView ivWeixin;
    @BindView(R.id.tv_weixin)
    TextView tvWeixin;
    @BindView(R.id.tv_bind)
    TextView tvBind;
    @BindView(R.id.ll_bind_weixin)
    LinearLayout llBindWeixin;
    @BindView(R.id.et_zhifubao)
    EditText etZhifubao;
    @BindView(R.id.et_zhifubaoname)
    EditText etZhifubaoname;
    @BindView(R.id.top_view)
    View topView;
    private String token;
    private MProgressDialog mMProgressDialog;
    /**
     * WeChat openid sent as openidaccount. It starts from the stored preference and is replaced
     * whenever LocalReceiver gets a "bind" broadcast; empty means no WeChat account is linked.
     */
    String wxid;
    /**
     * The receiver is registered in initView and unregistered in onDestroy, so it only listens
     * while this screen exists.
     */
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    @Override
    public int getLayout() {
        return R.layout.activity_bindaccount;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        ButterKnife.bind(this);
        OkHttpUtil.initOkHttp(this);
        configDialogDefault();

        wxid = PreferenceUtil.getPrefString(this, "openidaccount", "");
        etZhifubao.setText(PreferenceUtil.getPrefString(this, "alipay_account", ""));
        etZhifubaoname.setText(PreferenceUtil.getPrefString(this, "alipay_real_name", ""));
        // The two literals written to tvBind here and in LocalReceiver must match the string
        // compared in onViewClicked exactly, because that comparison is the only bound-state
        // check.
        if (!TextUtils.isEmpty(wxid)) {
            tvBind.setText("已绑定微信");
        } else {
            tvBind.setText("请绑定微信");
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("bind");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

    }

    private void configDialogDefault() {
        // Dismissing the dialog, including by a touch outside it, also drops anything still queued
        // on mHandler.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    /**
     * Created when the activity is constructed, so it already exists when the dismiss listener
     * first runs.
     */
    private Handler mHandler = new Handler();

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage message) {
        // Setting the flag first makes this retry of bind() skip the progress dialog.
        tokenChecked = true;
        bind();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back to the foreground, and EventBus throws if
        // the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnClick({R.id.title_back, R.id.ll_bind_weixin, R.id.determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_bind_weixin:
                // 先判断是否安装微信APP
                IWXAPI api = BaseApplication.mWxApi;
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShort(this, "您还未安装微信客户端");
                    return;
                }
                // 拉起微信授权
                String WEIXIN_TAG = "bind";  // 区分固定tag
                // Saved before sendReq, so the value is in preferences before the authorization
                // flow begins.
                PreferenceUtil.setPrefString(this, "WEIXIN_TAG", WEIXIN_TAG);
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks for the user's profile scope, and state is returned
                // unchanged in the authorization response.
                req.scope = "snsapi_userinfo";
                req.state = "youzhai_wx_login";
                api.sendReq(req);
                break;
            case R.id.determine:
                // Case 1: WeChat is bound and both Alipay fields are empty, so only the openid is
                // submitted.
                if (tvBind.getText().toString().equals("已绑定微信") & TextUtils.isEmpty(etZhifubaoname.getText().toString()) & TextUtils.isEmpty(etZhifubao.getText().toString())) {
                    bind();
                } else {
                    boolean alipayComplete = !TextUtils.isEmpty(etZhifubao.getText().toString()) & !TextUtils.isEmpty(etZhifubaoname.getText().toString());
                    // WeChat is bound but only one of the two Alipay fields is filled.
                    if (alipayComplete == false & tvBind.getText().toString().equals("已绑定微信")) {
                        Toast.makeText(this, "请补充完整支付宝信息", Toast.LENGTH_SHORT).show();
                    } else {
                        boolean weixinUnbound = !tvBind.getText().toString().equals("已绑定微信");
                        // WeChat is not bound and there is no real name, so nothing usable was
                        // entered.
                        if (TextUtils.isEmpty(etZhifubaoname.getText().toString()) & weixinUnbound) {
                            Toast.makeText(this, "请绑定微信或支付宝", Toast.LENGTH_SHORT).show();
                        } else {
                            // Reached when WeChat is bound with complete Alipay data, or when it
                            // is unbound and a name is given. Example: unbound, name filled,
                            // account empty shows the "complete the Alipay info" toast instead.
                            if (!TextUtils.isEmpty(etZhifubao.getText().toString()) && !TextUtils.isEmpty(etZhifubaoname.getText().toString())) {
                                bind();
                            } else {
                                Toast.makeText(this, "请补充完整支付宝信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Starts false and is set only by onMessageEvent. It is never reset, so after one token check
     * every later bind() on this screen runs without the dialog.
     */
    boolean tokenChecked = false;

    public void bind() {
        if (!tokenChecked) mMProgressDialog.show("请求中");
        /*获取token值*/
        HashMap<String, String> params = new HashMap<>();
        // The token is read from preferences on every call, so a token refreshed elsewhere is
        // picked up.
        token = PreferenceUtil.getPrefString(this, "user_token", "");
        String openid_account = wxid;
        params.put("token", token);
        // The Alipay pair is sent only when the account is non-empty. The confirm-button checks
        // make sure the name is also filled whenever this pair is sent.
        if (!TextUtils.isEmpty(etZhifubao.getText().toString())) {
            params.put("alipay_account", etZhifubao.getText().toString());
            params.put("alipay_real_name", etZhifubaoname.getText().toString());
        }
        // The openid is wxid (the stored one, or the one WeChat just authorised) and is left out
        // when empty.
        if (!TextUtils.isEmpty(openid_account)) {
            params.put("openidaccount", openid_account);
        }
        OkHttpUtil.postSubmitForm(UrlConst.bindingaliwx, params, new OkHttpUtil.OnGetDataListener() {

            @Override
            public void onResponse(String url, String content) {
                LogUtil.e("bind--onSuccess--" + content);
                // Dismissed before parsing, so the dialog closes even if the JSON is malformed.
                mMProgressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int tokenStatus = CheckTokenUtil.getmsg(jsonObject, BindaccountActivity.this);
                    // A token status of 2 ends handling here, without reading code or showing any
                    // message.
                    if (tokenStatus == 2) return;
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Toast.makeText(BindaccountActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        // The saved values are the ones that were just submitted, so the next
                        // visit shows the bound state and pre-fills the fields.
                        PreferenceUtil.setPrefString(BindaccountActivity.this, "alipay_account", etZhifubao.getText().toString());
                        PreferenceUtil.setPrefString(BindaccountActivity.this, "alipay_real_name", etZhifubaoname.getText().toString());
                        PreferenceUtil.setPrefString(BindaccountActivity.this, "openidaccount", wxid);
                        Intent intent = new Intent("bind");
                        LocalBroadcastManager.getInstance(BindaccountActivity.this).sendBroadcast(intent);
                        finish();
                    } else {
                        // For any code other than 200, the server's msg text is shown and the
                        // screen stays open.
                        Toast.makeText(BindaccountActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String content) {
                // A network failure only closes the dialog and logs; the user sees no message.
                mMProgressDialog.dismiss();
                LogUtil.e("bind--failed--" + content);
            }
        });
    }

    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tvBind.setText("已绑定微信");
            // Returns null if the broadcast has no openidaccount extra, and null also counts as
            // empty in bind().
            wxid = intent.getStringExtra("openidaccount");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView.
        localBroadcastManager.unregisterReceiver(localReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
