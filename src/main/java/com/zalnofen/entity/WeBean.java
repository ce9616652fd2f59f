/*
 * Gson shape of the WeChat OAuth token reply, mapping snake_case keys onto camelCase fields.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** WeChat's reply to sns/oauth2/access_token. */
public class WeBean {

    /**
     * The access token and openid are what a later userinfo request needs.
     */
    @SerializedName("access_token")
    private String accessToken;
    private String openid;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenid() {
        return openid;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
