package com.zalnofen.entity;

/**
 * One row of a group chat. type: "0" system, "1" text, "2" picture, "3" voice, "4" video, "5" red
 * packet, "6" location; msgType is true for a message from another member; date is epoch seconds;
 * info is the voice's seconds or the red packet's money; id is the server's message id; status
 * "1" once a red packet is opened; userid is the sender's.
 */
public class ChatMsgEntity {

    private String type;
    private String head;
    private String date;
    private String message;
    private boolean msgType;
    private String info;
    private String id;
    private String status;
    private String userid;
    private String appmsgid;

    public ChatMsgEntity(String type, String head, String date, String message, boolean msgType, String info, String id, String status, String userid, String appmsgid) {
        this.type = type;
        this.head = head;
        this.date = date;
        this.message = message;
        this.msgType = msgType;
        this.info = info;
        this.id = id;
        this.status = status;
        this.userid = userid;
        this.appmsgid = appmsgid;
    }

    public String getType() {
        return type;
    }

    public String getHead() {
        return head;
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

    public String getInfo() {
        return info;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserid() {
        return userid;
    }

    public String getAppmsgid() {
        return appmsgid;
    }
}
