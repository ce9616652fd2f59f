/*
 * Gson model of a conversation list reply, with one DataBean per conversation. @SerializedName
 * maps the snake_case JSON keys onto camelCase fields, and fields without the annotation match
 * JSON keys by their own names. Every value is a String, including counts and times, so callers
 * parse them. Setters let a list row be updated in place; goodsId and typeStyle have only getters.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of friends/allMessage: the user's conversations, newest first. type "1" a friend (id the
 * friend's user id), "2" a group (id the group's, group_num its members, is_edit "1" once it is
 * named), "3" a goods chat (id the other user's, with goods_id and type_style); the last message
 * (msg_type, content, create_time in seconds) and how many are unread (num).
 */
public class AllMessageBean {

    /**
     * Stays null if the reply has no "data" key, because Gson leaves absent fields unset.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String id;
        private String username;
        private String avatar;
        /**
         * Without the annotation Gson would look for a "msgType" key and leave this field null.
         */
        @SerializedName("msg_type")
        private String msgType;
        private String content;
        /**
         * Kept as the raw string from JSON. Turning it into a date needs parsing by the caller.
         */
        @SerializedName("create_time")
        private String createTime;
        /**
         * A string, so a count such as "3" needs Integer.parseInt. A missing key leaves it null,
         * which parseInt rejects.
         */
        private String num;
        /**
         * Read from "group_num", a string like the other counts.
         */
        @SerializedName("group_num")
        private String groupNum;
        @SerializedName("is_edit")
        private String isEdit;
        /**
         * There is no setter, so only Gson writes this value.
         */
        @SerializedName("goods_id")
        private String goodsId;
        @SerializedName("type_style")
        private String typeStyle;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getGroupNum() {
            return groupNum;
        }

        public void setGroupNum(String groupNum) {
            this.groupNum = groupNum;
        }

        public String getIsEdit() {
            return isEdit;
        }

        public void setIsEdit(String isEdit) {
            this.isEdit = isEdit;
        }

        public String getGoodsId() {
            return goodsId;
        }

        /**
         * Returned exactly as the JSON "type_style" value, with no setter to change it.
         */
        public String getTypeStyle() {
            return typeStyle;
        }
    }
}
