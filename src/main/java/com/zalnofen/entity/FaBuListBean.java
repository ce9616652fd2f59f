/*
 * Gson parses one page of the Forum_List reply into DataBean rows. Each row is a post summary with
 * its poster's name and avatar and a category_title ready for display. Unlike FaBuDetail, a row
 * has no content or files, only the summary fields below.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of Forum_List: a page of posts (work or items) near lng/lat; distance in metres. */
public class FaBuListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        @SerializedName("user_id")
        private String userId;
        private String title;
        private String money;
        private String address;
        /**
         * Distance arrives as text in metres; "1500", for example, is 1.5 km once divided by 1000.
         */
        private String distance;
        @SerializedName("create_time")
        private String createTime;
        private String username;
        private String avatar;
        /**
         * category_title carries the category's name itself, not its id.
         */
        @SerializedName("category_title")
        private String categoryTitle;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getAddress() {
            return address;
        }

        public String getDistance() {
            return distance;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }
    }
}
