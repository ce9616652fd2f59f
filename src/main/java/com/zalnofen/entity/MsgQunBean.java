package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A group chat frame from the socket (cmd "from9g"): a member's message, or, with user_id "0", a
 * red packet notice for auser_id (the echo of one's own packet, or the answer to a grab).
 */
public class MsgQunBean {

    private String cmd;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("group_id")
    private String groupId;
    private String type;
    private String content;
    private String avatar;
    @SerializedName("msg_id")
    private String msgId;
    private String amount;
    @SerializedName("auser_id")
    private String auserId;
    private String app_msg_id;

    public String getCmd() {
        return cmd;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getAmount() {
        return amount;
    }

    public String getAuserId() {
        return auserId;
    }

    public String getApp_msg_id() {
        return app_msg_id;
    }
}
