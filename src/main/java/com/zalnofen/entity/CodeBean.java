package com.zalnofen.entity;

/** Reply of member/tjcode: the mobile that invites (the QR code's text) and how many it invited. */
public class CodeBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String mobile;
        private String singular;

        public String getMobile() {
            return mobile;
        }

        public String getSingular() {
            return singular;
        }
    }
}
