package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of friends/friendSearch: the users found (by mobile), or the friends and groups whose
 * names hold a word. A user has is_friend "0" for a stranger and files, pictures of their circle
 * (up to three); a group has is_group "1", its member count num, and is_edit
 * "1" once named (its name is username).
 */
public class SearchFriendBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String mobile;
        private String username;
        private String avatar;
        @SerializedName("is_friend")
        private String isFriend;
        private List<String> files;
        @SerializedName("is_group")
        private String isGroup;
        private String num;
        private String is_edit;

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIsFriend() {
            return isFriend;
        }

        public List<String> getFiles() {
            return files;
        }

        public String getIsGroup() {
            return isGroup;
        }

        public String getNum() {
            return num;
        }

        public String getIs_edit() {
            return is_edit;
        }
    }
}
