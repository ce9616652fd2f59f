package com.zalnofen.activity;

import com.zalnofen.constant.UrlConst;

/** 修改支付密码: the old pay password and six new digits twice, posted to Changepaypassword. */
public class XiugaiZhifuPassActivity extends SetZhifuPassActivity {

    @Override
    protected String getTitleText() {
        return "修改支付密码";
    }

    @Override
    protected String getUrl() {
        return UrlConst.Changepaypassword;
    }

    @Override
    protected boolean needsOldPassword() {
        return true;
    }
}
