package com.zalnofen.entity;

/**
 * One row of a goods chat: type "1" text, "2" picture; date in epoch seconds; msgType is true for
 * a message from the other user.
 */
public class ChatshopMsgEntity {

    private String type;
    private String avatar;
    private String date;
    private String message;
    private boolean msgType;

    public ChatshopMsgEntity(String type, String avatar, String date, String message, boolean msgType) {
        this.type = type;
        this.avatar = avatar;
        this.date = date;
        this.message = message;
        this.msgType = msgType;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public boolean getMsgType() {
        return msgType;
    }
}
