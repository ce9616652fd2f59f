package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A one-to-one chat message as the server sends it, on the socket (cmd "from9d": a message, or the
 * echo of one's own with its id; cmd "get9d": a red packet opened, with code and content) and in
 * the history.
 */
public class MsgDanBean {

    private String cmd;
    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("auser_id")
    private String auserId;
    private String type;
    private String content;
    private String amount;
    private String avatar;
    @SerializedName("app_msg_id")
    private String appMsgId;
    @SerializedName("bonus_status")
    private String bonusStatus;
    @SerializedName("create_time")
    private String createTime;
    private int code;

    public String getCmd() {
        return cmd;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuserId() {
        return auserId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getAmount() {
        return amount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAppMsgId() {
        return appMsgId;
    }

    public String getBonusStatus() {
        return bonusStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getCode() {
        return code;
    }
}
