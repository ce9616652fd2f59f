package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of Myrelease: a page of the user's own posts; status 1 open, 2 a worker chosen, 3 done, 4 paid; num = applicants. */
public class WorkBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String money;
        private String status;
        private String num;
        @SerializedName("create_time")
        private String createTime;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }

        public String getNum() {
            return num;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
