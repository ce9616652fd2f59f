package com.zalnofen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.PreferenceUtil;

/**
 * 设置支付密码: six digits, twice, posted to Setpaypassword. Once set, pref paypassword is "1" and
 * the "zhifuchange" broadcast tells the settings screen.
 */
public class SetZhifuPassActivity extends XiagaiPasswordActivity {

    @Override
    protected String getTitleText() {
        return "设置支付密码";
    }

    @Override
    protected String getUrl() {
        return UrlConst.Setpaypassword;
    }

    @Override
    protected boolean needsOldPassword() {
        return false;
    }

    @Override
    protected String checkPassword(String password) {
        return password.matches("\\d{6}") ? null : "支付密码为6位数字";
    }

    @Override
    protected void onChanged() {
        PreferenceUtil.setPrefString(this, "paypassword", "1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("zhifuchange"));
    }
}
