/*
 * Holds one cached group chat message as a CHATQUN row, filled and read by ChatqunDao. Apart from
 * the Long id, every value is a String, including amount and both times. Its field order differs
 * from Chatdan: amount comes before content, and finishTime appears only here. The empty
 * constructor plus setters let the DAO refill an existing object.
 */
package com.zalnofen.db.entity;

/** 群聊消息 (group chat) rows cached on the device; zjId is the user who stored them. */
public class Chatqun {

    /**
     * Stays null until the row is inserted, when ChatqunDao.updateKeyAfterInsert sets it to the
     * new _id.
     */
    private Long id;
    private String msgId;
    private String userId;
    private String zjId;
    private String groupId;
    private String avatar;
    private String type;
    /**
     * Stored as text before content, matching CHATQUN's column order.
     */
    private String amount;
    private String content;
    private String bonusStatus;
    /**
     * Exists only in group messages. Like createTime it is a String, so comparing two values is a
     * string comparison.
     */
    private String finishTime;
    private String createTime;

    public Chatqun() {
    }

    /**
     * Parameters follow the CHATQUN column order used by readEntity: amount is the eighth argument
     * and content the ninth. That is the reverse of Chatdan, and the compiler does not catch a
     * swap between two String parameters.
     */
    public Chatqun(Long id, String msgId, String userId, String zjId, String groupId, String avatar, String type, String amount, String content, String bonusStatus, String finishTime, String createTime) {
        this.id = id;
        this.msgId = msgId;
        this.userId = userId;
        this.zjId = zjId;
        this.groupId = groupId;
        this.avatar = avatar;
        this.type = type;
        this.amount = amount;
        this.content = content;
        this.bonusStatus = bonusStatus;
        this.finishTime = finishTime;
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

    public String getZjId() {
        return zjId;
    }

    public void setZjId(String zjId) {
        this.zjId = zjId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBonusStatus() {
        return bonusStatus;
    }

    public void setBonusStatus(String bonusStatus) {
        this.bonusStatus = bonusStatus;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
