/*
 * Validates a password-change form and posts it, with the stored user token, to the URL that
 * getUrl returns. The title, endpoint, whether the old password is asked for, the length rule and
 * a post-success hook are all protected methods, so subclasses such as XiugaiZhifuPassActivity
 * change only those and reuse the checks and the request. initView and the click handler both call
 * needsOldPassword, so its answer must stay the same between them.
 */
package com.zalnofen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码: the old password and the new one twice, posted to Changepass. The pay-password
 * screens (SetZhifuPassActivity, XiugaiZhifuPassActivity) are this screen with their own title,
 * endpoint and rule.
 */
public class XiagaiPasswordActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_old_password)
    EditText etOldPassword;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_again)
    EditText etPasswordAgain;

    @Override
    public int getLayout() {
        return R.layout.activity_password;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText(getTitleText());
        // Hidden rather than removed, so the field still exists and its text is still read and
        // sent when the old password is not needed.
        etOldPassword.setVisibility(needsOldPassword() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {

    }

    protected String getTitleText() {
        return "修改登录密码";
    }

    protected String getUrl() {
        return UrlConst.Changepass;
    }

    protected boolean needsOldPassword() {
        return true;
    }

    /** What is wrong with a new password, or null when it may be sent. */
    protected String checkPassword(String password) {
        // Counts characters: "12345" (5) and any 13-character input fail, while "123456" and any
        // 12-character input pass.
        return password.length() < 6 || password.length() > 12 ? "密码要属于6-12位字符" : null;
    }

    /** Runs after the server has taken the new password. */
    protected void onChanged() {

    }

    @OnClick({R.id.title_back, R.id.determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.determine:
                // Neither field is trimmed, so spaces count toward the length and must also appear
                // in the repeat field.
                String oldPassword = etOldPassword.getText().toString();
                String password = etPassword.getText().toString();
                // Checks run in this order and stop at the first failure, so one press shows at
                // most one message.
                if (needsOldPassword() && TextUtils.isEmpty(oldPassword)) {
                    ToastUtil.showShort(this, "请输入原密码");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showShort(this, "请输入新密码");
                } else if (checkPassword(password) != null) {
                    // checkPassword is called again for its message, so an override must return
                    // the same result for the same input.
                    ToastUtil.showShort(this, checkPassword(password));
                } else if (!password.equals(etPasswordAgain.getText().toString())) {
                    ToastUtil.showShort(this, "两次输入密码不一致");
                } else {
                    submit(oldPassword, password);
                }
                break;
        }
    }

    private void submit(String oldPassword, String password) {
        OkGo.<String>post(getUrl())
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("old_password", oldPassword)
                .params("password", password)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            ToastUtil.showShort(XiagaiPasswordActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                // onChanged runs before finish, while the activity is still alive.
                                onChanged();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks msg or code, only prints a
                            // stack trace; the screen stays open.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("password--failed--" + response.getException());
                    }
                });
    }
}
