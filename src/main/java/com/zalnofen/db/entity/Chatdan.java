/*
 * Holds one cached one-to-one chat message as a CHATDAN row. ChatdanDao.readEntity fills it and
 * bindValues reads it. Apart from the Long id, every value is a String, including amount and
 * createTime. The empty constructor plus setters let the DAO refill an existing object, while the
 * full constructor takes the columns positionally.
 */
package com.zalnofen.db.entity;

/** 单聊消息 (one-to-one chat) rows cached on the device: who sent what to whom, and when (epoch seconds). */
public class Chatdan {

    /**
     * Stays null until the row is inserted, when ChatdanDao.updateKeyAfterInsert sets it to the
     * new _id.
     */
    private Long id;
    private String msgId;
    private String userId;
    private String auserId;
    private String avatar;
    private String type;
    private String content;
    /**
     * Stored as text. Any arithmetic on it needs the caller to parse it first.
     */
    private String amount;
    private String bonusStatus;
    private String createTime;

    public Chatdan() {
    }

    /**
     * Parameters follow the CHATDAN column order, because readEntity passes the columns
     * positionally. Swapping two String parameters would compile and silently swap the data.
     */
    public Chatdan(Long id, String msgId, String userId, String auserId, String avatar, String type, String content, String amount, String bonusStatus, String createTime) {
        this.id = id;
        this.msgId = msgId;
        this.userId = userId;
        this.auserId = auserId;
        this.avatar = avatar;
        this.type = type;
        this.content = content;
        this.amount = amount;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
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
