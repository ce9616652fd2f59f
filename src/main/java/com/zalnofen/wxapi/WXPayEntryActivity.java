/*
 * Receives WeChat Pay results and reports them to the rest of the app before closing. Success
 * sends a local "wchat" broadcast and posts a WChatMessage with code 100 on EventBus, a user
 * cancel posts code 200, and a general error just finishes.
 */
package com.zalnofen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.WChatMessage;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    private int code;
    private String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates its own IWXAPI for UrlConst.APP_ID rather than using the shared application
        // instance; false turns off the app signature check.
        api = WXAPIFactory.createWXAPI(this, UrlConst.APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current when a new pay result reuses this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp: "+resp.errCode );
        // Codes other than OK, ERR_COMM and ERR_USER_CANCEL match no branch and leave the activity
        // open.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("wchat");
            LocalBroadcastManager.getInstance(WXPayEntryActivity.this).sendBroadcast(intent);
            WChatMessage wChatMessage = new WChatMessage();
            // 100 marks a successful payment for EventBus subscribers, while 200 below marks a
            // user cancel.
            wChatMessage.setCode(100);
            EventBus.getDefault().post(wChatMessage);
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
            finish();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            WChatMessage wChatMessage = new WChatMessage();
            wChatMessage.setCode(200);
            EventBus.getDefault().post(wChatMessage);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
