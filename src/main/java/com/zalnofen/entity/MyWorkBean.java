/*
 * Holds the works the user applied for. Each row gives the work's id, title and price, its stage
 * code, and a user's name, avatar, id and mobile, all as strings.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of Mywork: the works the user applied for; work_status 1 applied, 2 chosen, 3 done (waiting for pay), 4 paid, 5 reviewed. */
public class MyWorkBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String price;
        @SerializedName("work_status")
        private String workStatus;
        private String username;
        private String avatar;
        @SerializedName("user_id")
        private String userId;
        private String mobile;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getWorkStatus() {
            return workStatus;
        }

        /**
         * workStatus is the only field with a setter. It lets a caller move a row to another stage
         * in place, e.g. "3" (done) to "4" (paid), without fetching the list again. The new value
         * is stored as given.
         */
        public void setWorkStatus(String workStatus) {
            this.workStatus = workStatus;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUserId() {
            return userId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
