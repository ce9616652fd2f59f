/*
 * Holds the user's bought items. Each row has an id, title, price, the buyer's id, a picture, and
 * two status codes kept as strings, so a caller compares them as text.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of member/mygoods: the items the user bought; goods_status 2 unpaid, 3 paid (to ship), 4 shipped, 5 received, 6 reviewed; return_status 0 none, 1 asked, 2 refunded, 3 refused; files = the item's first picture. */
public class MyGoodsBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String price;
        @SerializedName("goods_status")
        private String goodsStatus;
        @SerializedName("return_status")
        private String returnStatus;
        @SerializedName("user_id")
        private String userId;
        private String files;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getGoodsStatus() {
            return goodsStatus;
        }

        /**
         * This is the file's one setter. It lets a caller move a row to another stage in place
         * after parsing, e.g. from "4" (shipped) to "5" (received), without a new reply. The value
         * is stored as given.
         */
        public void setGoodsStatus(String goodsStatus) {
            this.goodsStatus = goodsStatus;
        }

        public String getReturnStatus() {
            return returnStatus;
        }

        public String getUserId() {
            return userId;
        }

        public String getFiles() {
            return files;
        }
    }
}
