package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of member/myrelease (type 2): the user's published items; status 1 on show, 2 ordered (unpaid), 3 paid, 4 shipped, 5 received, 6 reviewed; return_status as in MyGoodsBean. */
public class WuPinBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String price;
        private String status;
        @SerializedName("return_status")
        private String returnStatus;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public String getReturnStatus() {
            return returnStatus;
        }

        public void setReturnStatus(String returnStatus) {
            this.returnStatus = returnStatus;
        }
    }
}
