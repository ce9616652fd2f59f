/*
 * Gson parses the circle replies into DataBean posts, each carrying its author, text, picture
 * list, create_time and a flat comment_user list. Replies are not nested: every CommentUserBean
 * sits in the same list, and its pid points to the entry it answers. Threads therefore come from
 * matching pid against another entry's id.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of friends/circleList and friends/singleCircleDetail: work-circle posts, newest first; create_time in epoch seconds. */
public class FriendCircleBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        @SerializedName("user_id")
        private String userId;
        private String username;
        private String avatar;
        private String content;
        private List<String> files;
        /**
         * The time is epoch seconds held as text. Multiplying by 1000 gives a Java millisecond
         * time; "60", for example, becomes 60000.
         */
        @SerializedName("create_time")
        private String createTime;
        /**
         * This is null when the reply has no comment_user key, and an empty list when the key
         * holds an empty array.
         */
        @SerializedName("comment_user")
        private List<CommentUserBean> commentUser;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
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

        public List<String> getFiles() {
            return files;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<CommentUserBean> getCommentUser() {
            return commentUser;
        }

        /** A comment (pid "0") or a reply to the comment pid, whose writer is ausername. */
        public static class CommentUserBean {
            private String id;
            @SerializedName("user_id")
            private String userId;
            private String content;
            /**
             * pid is compared as text, so a top-level check reads "0".equals(pid). A reply's pid
             * equals getId of another entry in the same list.
             */
            private String pid;
            private String username;
            /**
             * ausername lets a reply row show whom it answers without searching the list for the
             * pid entry.
             */
            private String ausername;

            public String getId() {
                return id;
            }

            /**
             * Gson fills fields without setters, so these setters serve only code that builds an
             * entry itself. Such an entry can then be added to a post's list.
             */
            public void setUserId(String userId) {
                this.userId = userId;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getAusername() {
                return ausername;
            }

            public void setAusername(String ausername) {
                this.ausername = ausername;
            }
        }
    }
}
