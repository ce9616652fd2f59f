/*
 * Gson maps forum/See_Forum onto a single DataBean that joins the post's own fields (title,
 * content, money, address, files, counters) with its poster's profile and shop fields. Every value
 * is a String or a list of strings, so the caller must parse counts such as num and browse_number,
 * and the rating too. For example, a star of "450" divided by 100 gives 4.5.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of forum/See_Forum: one work or item post with its poster; star is the poster's rating x100, create_time a date text. */
public class FaBuDetail {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * user_id identifies the poster. It is separate from id, which identifies the post itself.
         */
        @SerializedName("user_id")
        private String userId;
        private String title;
        private String content;
        private String money;
        private String address;
        private String mobile;
        private String num;
        @SerializedName("browse_number")
        private String browseNumber;
        @SerializedName("create_time")
        private String createTime;
        /**
         * This is the post's picture list. Gson leaves it null when the key is missing and gives
         * an empty list when the array is empty.
         */
        private List<String> files;
        private String username;
        private String avatar;
        private String star;
        /**
         * user_type, shop_name, scale, industry and introduction describe the poster rather than
         * the post. Any of these keys the reply omits is left null.
         */
        @SerializedName("user_type")
        private String userType;
        @SerializedName("shop_name")
        private String shopName;
        private String scale;
        private String industry;
        private String introduction;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getMoney() {
            return money;
        }

        public String getAddress() {
            return address;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNum() {
            return num;
        }

        public String getBrowseNumber() {
            return browseNumber;
        }

        public String getCreateTime() {
            return createTime;
        }

        public List<String> getFiles() {
            return files;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStar() {
            return star;
        }

        public String getUserType() {
            return userType;
        }

        public String getShopName() {
            return shopName;
        }

        public String getScale() {
            return scale;
        }

        public String getIndustry() {
            return industry;
        }

        public String getIntroduction() {
            return introduction;
        }
    }
}
