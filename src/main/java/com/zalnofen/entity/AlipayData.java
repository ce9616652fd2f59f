package com.zalnofen.entity;

/** Reply of a payment through Alipay: the signed order string that PayTask hands to Alipay. */
public class AlipayData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String sign;

        public String getSign() {
            return sign;
        }
    }
}
