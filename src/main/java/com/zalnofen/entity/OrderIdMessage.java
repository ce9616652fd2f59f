/*
 * Carries the goods of one order to review between screens as an event. Unlike the reply beans,
 * every field has a setter, so a sender builds it field by field before posting it.
 */
package com.zalnofen.entity;

import java.util.List;

/** EventBus, sticky: the goods of an order to review (code 200), handed to WupinPingjiaActivity. */
public class OrderIdMessage {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One goods row to review: the order id, a picture, review text and the goods title. Any field
     * not yet set stays null, as Java leaves it.
     */
    public static class DataBean {
        private String order_id;
        private String pic;
        private String content;
        private String title;

        public String getOrder_id() {
            return order_id;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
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

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
