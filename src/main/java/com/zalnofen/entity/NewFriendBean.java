/*
 * Holds the friend requests sent to the user. Each row gives the requester's id, name and avatar,
 * the request's text and its status, all read by Gson as strings with no setters.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of friends/friendNewList: the friend requests sent to the user; status "1" once accepted. */
public class NewFriendBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Only auser_id needs an annotation; the other keys in this row match their field names
         * directly.
         */
        @SerializedName("auser_id")
        private String auserId;
        private String username;
        private String avatar;
        private String content;
        private String status;

        public String getAuserId() {
            return auserId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public String getStatus() {
            return status;
        }
    }
}
