package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of member/mymsg: the system notices (how many are unread, when the last came) and the
 * goods chats in three groups (msg1 商城, msg2 工作, msg3 物品), each with its unread count.
 */
public class MyMsgBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("create_time")
        private String createTime;
        private String count;
        private List<MsgBean> msg1;
        private List<MsgBean> msg2;
        private List<MsgBean> msg3;

        public String getCreateTime() {
            return createTime;
        }

        public String getCount() {
            return count;
        }

        public List<MsgBean> getMsg1() {
            return msg1;
        }

        public List<MsgBean> getMsg2() {
            return msg2;
        }

        public List<MsgBean> getMsg3() {
            return msg3;
        }
    }

    /** A conversation: the other user, the last message and its time (epoch seconds), the item, unread count. */
    public static class MsgBean {
        private String username;
        private String content;
        private String avatar;
        @SerializedName("create_time")
        private String createTime;
        @SerializedName("auser_id")
        private String auserId;
        @SerializedName("from_id")
        private String fromId;
        private String count;

        public String getUsername() {
            return username;
        }

        public String getContent() {
            return content;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getAuserId() {
            return auserId;
        }

        public String getFromId() {
            return fromId;
        }

        public String getCount() {
            return count;
        }
    }
}
