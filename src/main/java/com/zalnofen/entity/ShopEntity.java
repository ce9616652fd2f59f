/*
 * Carries an order in progress between screens as a mutable holder: the rows being bought, the
 * total, the order number and a paid flag. Every field starts as null or false and is filled
 * through setters by the sender before it posts the object.
 */
package com.zalnofen.entity;

import java.util.List;

/** EventBus, sticky: what is being ordered, handed from the item or the cart to the order screen. */
public class ShopEntity {
    private List<DataBean> data;
    /**
     * The total is kept as text and set separately from the rows rather than computed from them.
     */
    private String totalMoney;
    /**
     * The order number stays null until a caller sets it.
     */
    private String order_no;
    /**
     * Stays false until setPay(true) is called.
     */
    private boolean pay;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public boolean isPay() {
        return pay;
    }

    public void setPay(boolean pay) {
        this.pay = pay;
    }

    /** One row: a goods item or a forum item, its options, how many and the price. */
    public static class DataBean {
        private String color;
        private String name;
        /**
         * Quantity and price are strings, so callers parse them before multiplying; for example,
         * num "2" and money "9.50" give 19.00.
         */
        private String num;
        private String money;
        private String pic;
        private String content;
        private String id;
        /**
         * The id of the chosen option set, kept alongside id, which names the item.
         */
        private String attr_id;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAttr_id() {
            return attr_id;
        }

        public void setAttr_id(String attr_id) {
            this.attr_id = attr_id;
        }
    }
}
