/*
 * Holds a list of reviews that Gson parses from JSON; each DataBean carries the writer's name and
 * avatar, the text, the creation time and the star rating, all kept as strings.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A list of reviews: who wrote it, what, when, and its stars (0-5). */
public class PingJiaBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String avatar;
        private String content;
        /**
         * Gson fills this from the JSON key create_time rather than from the field name.
         */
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
