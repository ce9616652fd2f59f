/*
 * Gson fills CartListBean from goods/cartList as a two-level list. Each DataBean is one shop,
 * keyed by merchant_id with its username, and its list holds the ListBean rows for that shop. Only
 * num has a setter, so a row's quantity can be changed in place after parsing, while every other
 * field keeps the value the reply gave it.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of goods/cartList: the cart, a group a shop, each row a goods spec with its quantity. */
public class CartListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The name must match the reply's snake_case key exactly. A misspelt name leaves the field
         * null without any error.
         */
        @SerializedName("merchant_id")
        private String merchantId;
        private String username;
        private List<ListBean> list;

        public String getMerchantId() {
            return merchantId;
        }

        public String getUsername() {
            return username;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** A cart row: id is the cart id; amount the unit price. */
        public static class ListBean {
            private String id;
            @SerializedName("goods_id")
            private String goodsId;
            @SerializedName("attr_id")
            private String attrId;
            private String title;
            private String cover;
            @SerializedName("attr_title")
            private String attrTitle;
            private String amount;
            private String num;

            public String getId() {
                return id;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public String getAttrId() {
                return attrId;
            }

            public String getTitle() {
                return title;
            }

            public String getCover() {
                return cover;
            }

            public String getAttrTitle() {
                return attrTitle;
            }

            public String getAmount() {
                return amount;
            }

            public String getNum() {
                return num;
            }

            /**
             * num is the only mutable field. Storing a new quantity on a row already in the list,
             * say "3" in place of "2", updates that list entry without parsing again. The value
             * stays text, so any arithmetic must parse it first.
             */
            public void setNum(String num) {
                this.num = num;
            }
        }
    }
}
