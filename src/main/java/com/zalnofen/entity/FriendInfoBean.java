/*
 * Gson maps friends/friendInfo onto one DataBean: the friend's id, username, avatar and mobile,
 * the user's remark for them, and files as a list of picture strings.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of friends/friendInfo: a friend, the remark the user gave them, and pictures of their circle. */
public class FriendInfoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String username;
        private String avatar;
        private String mobile;
        /**
         * remark is held apart from username, so setting a remark never replaces the friend's own
         * name.
         */
        private String remark;
        private List<String> files;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public String getRemark() {
            return remark;
        }

        public List<String> getFiles() {
            return files;
        }
    }
}
