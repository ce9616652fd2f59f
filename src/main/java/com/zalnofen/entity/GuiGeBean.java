package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of goods/getGoodsAttr: a goods item's specs. type holds each spec with its values (颜色:
 * 红色, 蓝色); list each combination (datatext, the values joined with ",") with its stock (num) and
 * price (amount); total is the whole stock.
 */
public class GuiGeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String total;
        private List<TypeBean> type;
        private List<ListBean> list;

        public String getTotal() {
            return total;
        }

        public List<TypeBean> getType() {
            return type;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class TypeBean {
            private String title;
            private List<String> value;

            public String getTitle() {
                return title;
            }

            public List<String> getValue() {
                return value;
            }
        }

        public static class ListBean {
            private String id;
            @SerializedName("goods_id")
            private String goodsId;
            private String datatext;
            private String num;
            private String amount;

            public String getId() {
                return id;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public String getDatatext() {
                return datatext;
            }

            public String getNum() {
                return num;
            }

            public String getAmount() {
                return amount;
            }
        }
    }
}
