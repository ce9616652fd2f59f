package com.zalnofen.db.entity;

/** 单聊消息 (one-to-one chat) rows cached on the device. */
public class Chatdan {

    private Long id;
    private String msgId;
    private String userId;
    private String auserId;
    private String bonusStatus;
    private String createTime;

    public Chatdan() {
    }

    public Chatdan(Long id, String msgId, String userId, String auserId, String bonusStatus, String createTime) {
        this.id = id;
        this.msgId = msgId;
        this.userId = userId;
        this.auserId = auserId;
        this.bonusStatus = bonusStatus;
        this.createTime = createTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuserId() {
        return auserId;
    }

    public void setAuserId(String auserId) {
        this.auserId = auserId;
    }

    public String getBonusStatus() {
        return bonusStatus;
    }

    public void setBonusStatus(String bonusStatus) {
        this.bonusStatus = bonusStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
