/*
 * Holds the user's store orders as Gson reads them. Each order has its number, buyer name, status
 * code, item count, total and a list of goods rows. The goods-row type defined here is also the
 * parent of OrderDetailBean's goods row, so both replies share one field layout.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of goods/orderList: the user's store orders (status "0" unpaid, "1" paid (to ship), "2" shipped
 * (to receive), "3" received (to review), "4" done, "-1" cancelled), each with its goods (child orders).
 */
public class OrderListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("order_no")
        private String orderNo;
        private String username;
        /**
         * A string, so "-1" and "0" compare as text; parse it before any numeric comparison.
         */
        private String status;
        private String num;
        private String total;
        @SerializedName("child_order")
        private List<ChildOrderBean> childOrder;

        public String getOrderNo() {
            return orderNo;
        }

        public String getUsername() {
            return username;
        }

        public String getStatus() {
            return status;
        }

        public String getNum() {
            return num;
        }

        public String getTotal() {
            return total;
        }

        public List<ChildOrderBean> getChildOrder() {
            return childOrder;
        }

        /**
         * One goods line of an order: id, goods id and title, count, real amount, cover picture
         * and attr_title. Its fields are private, so OrderDetailBean's subclass reaches them only
         * through these getters.
         */
        public static class ChildOrderBean {
            private String id;
            @SerializedName("goods_id")
            private String goodsId;
            @SerializedName("goods_title")
            private String goodsTitle;
            private String num;
            @SerializedName("real_amount")
            private String realAmount;
            @SerializedName("goods_cover")
            private String goodsCover;
            @SerializedName("attr_title")
            private String attrTitle;

            public String getId() {
                return id;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public String getGoodsTitle() {
                return goodsTitle;
            }

            public String getNum() {
                return num;
            }

            public String getRealAmount() {
                return realAmount;
            }

            public String getGoodsCover() {
                return goodsCover;
            }

            public String getAttrTitle() {
                return attrTitle;
            }
        }
    }
}
