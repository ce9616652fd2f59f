/*
 * Stand-in for QQ's open SDK (not served; QQ's sharing and sign-in need the QQ app and its
 * service, which are not here). A share answers the listener as the SDK does without QQ: an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ is not installed", "app " + appId + " cannot share " + params.getString(com.tencent.connect.share.QQShare.SHARE_TO_QQ_TARGET_URL)));
    }
}
