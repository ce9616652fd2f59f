package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of Seedelivery: the applicants of one post (status 2 = chosen) and in extras the post's stage (1 open, 2 chosen, 3 done, 4 paid and reviewed). */
public class LookBean {

    private List<DataBean> data;
    private String extras;

    public List<DataBean> getData() {
        return data;
    }

    public String getExtras() {
        return extras;
    }

    public static class DataBean {
        @SerializedName("user_id")
        private String userId;
        private String username;
        private String avatar;
        private String mobile;
        private String star;
        private String status;

        public String getUserId() {
            return userId;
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

        public String getStar() {
            return star;
        }

        public String getStatus() {
            return status;
        }
    }
}
