/*
 * Holds one store order as Gson reads it: its number and status, the receiver's name, mobile and
 * address, the item count and total, the merchant, and the goods rows. The goods rows reuse
 * OrderListBean's row fields through an empty subclass, so a change to that row type changes this
 * one too.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of goods/orderDetail: one store order, where it goes, its merchant and its goods. */
public class OrderDetailBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("order_no")
        private String orderNo;
        private String status;
        @SerializedName("status_tag")
        private String statusTag;
        private String username;
        private String mobile;
        private String address;
        /**
         * num and total are strings, so a count or sum check needs parsing first, e.g. "2" and
         * "59.80".
         */
        private String num;
        private String total;
        private MerchantBean merchant;
        /**
         * Gson reads the child_order list into the empty ChildOrderBean subclass and still fills
         * the inherited fields, because it includes superclass fields when deserialising.
         */
        @SerializedName("child_order")
        private List<ChildOrderBean> childOrder;

        public String getOrderNo() {
            return orderNo;
        }

        public String getStatus() {
            return status;
        }

        public String getStatusTag() {
            return statusTag;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAddress() {
            return address;
        }

        public String getNum() {
            return num;
        }

        public String getTotal() {
            return total;
        }

        public MerchantBean getMerchant() {
            return merchant;
        }

        public List<ChildOrderBean> getChildOrder() {
            return childOrder;
        }

        /**
         * The merchant arrives as its own nested object with an id, name and avatar, not flattened
         * into the order.
         */
        public static class MerchantBean {
            private String id;
            private String username;
            private String avatar;

            public String getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        /** A goods row, as OrderListBean's. */
        public static class ChildOrderBean extends OrderListBean.DataBean.ChildOrderBean {
        }
    }
}
