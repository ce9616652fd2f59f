package com.zalnofen.entity;

/**
 * One row of a one-to-one chat: a goods chat row (head is its avatar) with more types. type: "1"
 * text, "2" picture, "3" voice, "4" video, "5" red packet, "6" location, "7" transfer; msgType is
 * true for a message from the other user; date is epoch seconds; info is the voice's seconds or the
 * money; id is the server's message id; status "1" once a red packet is opened.
 */
public class ChatdanMsgEntity extends ChatshopMsgEntity {

    private String info;
    private String id;
    private String status;
    private String appmsgid;

    public ChatdanMsgEntity(String type, String head, String date, String message, boolean msgType, String info, String id, String status, String appmsgid) {
        super(type, head, date, message, msgType);
        this.info = info;
        this.id = id;
        this.status = status;
        this.appmsgid = appmsgid;
    }

    public String getHead() {
        return getAvatar();
    }

    public String getInfo() {
        return info;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppmsgid() {
        return appmsgid;
    }
}
