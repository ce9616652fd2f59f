/*
 * Holds a page of goods-chat messages with one user. Each row gives the sender and receiver ids,
 * the sender's avatar, the message type and content, and its creation time, all as strings.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of member/dialogue: a page of the goods chat with one user, oldest first; create_time in epoch seconds. */
public class MyMsgHistoryBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        @SerializedName("user_id")
        private String userId;
        @SerializedName("auser_id")
        private String auserId;
        private String avatar;
        private String content;
        /**
         * Epoch seconds as a string: parse it and multiply by 1000 before passing it to a
         * millisecond API such as java.util.Date, e.g. "1500" becomes 1500000 ms.
         */
        @SerializedName("create_time")
        private String createTime;

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }

        public String getAuserId() {
            return auserId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
