/*
 * Gson shape of the WeChat user profile; the fields keep WeChat's own key names, so no
 * SerializedName is needed.
 */
package com.zalnofen.entity;

/** WeChat's reply to sns/userinfo: the signed-in WeChat user. */
public class WePresonInfo {

    private String openid;
    private String unionid;
    private String nickname;
    /**
     * URL of the avatar image.
     */
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
