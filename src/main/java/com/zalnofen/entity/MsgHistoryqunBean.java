/*
 * Holds one page of a group chat's stored messages as Gson reads them. Each row gives the sender
 * and avatar, the message type and content, and the amount, bonus status, finish time and creation
 * time, all as strings. A row carries two ids, id and msg_id, read from separate keys.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of friends/singleGroupMessage: a page of a group's messages, oldest first. */
public class MsgHistoryqunBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * msg_id uses its JSON key as the field name, unlike the annotated fields around it, so
         * renaming this field would stop Gson from filling it.
         */
        private String msg_id;
        @SerializedName("user_id")
        private String userId;
        private String avatar;
        private String type;
        private String amount;
        private String content;
        @SerializedName("bonus_status")
        private String bonusStatus;
        @SerializedName("finish_time")
        private String finishTime;
        @SerializedName("create_time")
        private String createTime;

        public String getId() {
            return id;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public String getUserId() {
            return userId;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getType() {
            return type;
        }

        public String getAmount() {
            return amount;
        }

        public String getContent() {
            return content;
        }

        public String getBonusStatus() {
            return bonusStatus;
        }

        public String getFinishTime() {
            return finishTime;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
