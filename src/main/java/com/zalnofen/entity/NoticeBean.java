/*
 * Holds one page of system notices, each with a title, body text and creation time read by Gson
 * into strings. If the reply lacks the data key, getData returns null rather than an empty list.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of member/notice: a page of the user's system notices, newest first. */
public class NoticeBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        @SerializedName("create_time")
        private String createTime;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
