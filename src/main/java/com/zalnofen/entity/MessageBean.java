package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of See_comment: the reviews of one work (star 0-5) and in extras how many posts the user published. */
public class MessageBean {

    private List<DataBean> data;
    private String extras;

    public List<DataBean> getData() {
        return data;
    }

    public String getExtras() {
        return extras;
    }

    public static class DataBean {
        private String username;
        private String avatar;
        private String content;
        @SerializedName("create_time")
        private String createTime;
        private String star;

        public String getUsername() {
            return username;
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

        public String getStar() {
            return star;
        }
    }
}
