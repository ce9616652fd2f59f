/*
 * Gson shape of one user's post list: data holds the posts, and extras holds the owner's name and
 * avatar, which are sent once rather than on every post.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of friends/circleSingle: one user's posts, newest first (time in epoch seconds), and who they are. */
public class SingleCircleBean {

    private List<DataBean> data;
    private ExtrasBean extras;

    public List<DataBean> getData() {
        return data;
    }

    public ExtrasBean getExtras() {
        return extras;
    }

    public static class DataBean {
        private String id;
        private String content;
        /**
         * The picture paths of the post; null when the key is absent.
         */
        private List<String> files;
        /**
         * Seconds, not milliseconds: multiply by 1000 before handing the value to java.util.Date,
         * so 1600000000 becomes 1600000000000.
         */
        private String time;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public List<String> getFiles() {
            return files;
        }

        public String getTime() {
            return time;
        }
    }

    public static class ExtrasBean {
        private String username;
        private String avatar;

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
