package com.zalnofen.util;

import android.content.Context;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.RefreshTokenBean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply's code for an expired token. Then the token is refreshed and, once the new one is
 * stored, a CheckTokenMessage tells the screens to send their request again; the caller gets 2 and
 * handles nothing more of that reply. Any other reply gives 1.
 */
public class CheckTokenUtil {

    public static final int TOKEN_EXPIRED = 401;

    public static int getmsg(JSONObject json, final Context context) {
        if (json.optInt("code") != TOKEN_EXPIRED) {
            return 1;
        }
        OkGo.<String>post(UrlConst.Refresh_token)
                .tag(context)
                .params("token", PreferenceUtil.getPrefString(context, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            if (new JSONObject(response.body()).getInt("code") == 200) {
                                RefreshTokenBean bean = new Gson().fromJson(response.body(), RefreshTokenBean.class);
                                PreferenceUtil.setPrefString(context, "user_token", bean.getData().getToken());
                                EventBus.getDefault().post(new CheckTokenMessage());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        return 2;
    }
}
