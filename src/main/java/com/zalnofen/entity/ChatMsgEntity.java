package com.zalnofen.entity;

/**
 * One row of a group chat: a one-to-one chat row with the sender's userid. type: "0" system, "1"
 * text, "2" picture, "3" voice, "4" video, "5" red packet, "6" location; msgType is true for a
 * message from another member; date is epoch seconds; info is the voice's seconds or the red
 * packet's money; id is the server's message id; status "1" once a red packet is opened.
 */
public class ChatMsgEntity extends ChatdanMsgEntity {

    private String userid;

    public ChatMsgEntity(String type, String head, String date, String message, boolean msgType, String info, String id, String status, String userid, String appmsgid) {
        super(type, head, date, message, msgType, info, id, status, appmsgid);
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }
}
