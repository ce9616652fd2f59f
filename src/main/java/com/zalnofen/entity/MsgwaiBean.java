/*
 * Holds one friend-message frame as Gson reads it: sender and receiver ids, the sender's name and
 * avatar, the message type, content and creation time. It has no setters, so its values come only
 * from parsing, and a key missing from the frame stays null.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** A friend's message from the chat socket (from9d), as the conversation list takes it. */
public class MsgwaiBean {

    @SerializedName("user_id")
    private String userId;
    @SerializedName("auser_id")
    private String auserId;
    private String username;
    private String avatar;
    private String type;
    private String content;
    @SerializedName("create_time")
    private String createTime;

    public String getUserId() {
        return userId;
    }

    public String getAuserId() {
        return auserId;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
