/*
 * Holds the friend list from a reply; each row gives a friend's id (JSON key auser_id), name and
 * avatar, all strings read by Gson, with no setters.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of friends/friendList: the user's friends. */
public class MyFriendBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("auser_id")
        private String auserId;
        private String username;
        private String avatar;

        public String getAuserId() {
            return auserId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
