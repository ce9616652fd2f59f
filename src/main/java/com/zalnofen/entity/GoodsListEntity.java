/*
 * Gson parses goods lists into DataBean rows. BannerEntity.DataBean.ListBean subclasses this
 * DataBean, so a banner's goods parse with exactly these fields and key names, and any change here
 * changes banners too.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of goods/goodsList and goods/singleMerchantList: goods on sale, each with its shop (user_id), pictures and lowest spec price. */
public class GoodsListEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        @SerializedName("user_id")
        private String userId;
        private String title;
        private List<String> files;
        /**
         * min_amount is text, for example "9.90", so it must be parsed before prices are compared
         * or sorted.
         */
        @SerializedName("min_amount")
        private String minAmount;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getFiles() {
            return files;
        }

        public String getMinAmount() {
            return minAmount;
        }
    }
}
