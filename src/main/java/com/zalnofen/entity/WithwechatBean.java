package com.zalnofen.entity;

/** Reply of member/withdrawals for WeChat: the openid, the balance, the fee and the minimum. */
public class WithwechatBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String openidaccount;
        private String money;
        private String sxf;
        private String xz;

        /** The balance. */
        public String getMoney() {
            return money;
        }

        /** The fee, in percent. */
        public String getSxf() {
            return sxf;
        }

        /** The least amount that may be withdrawn. */
        public String getXz() {
            return xz;
        }

        public String getOpenidaccount() {
            return openidaccount;
        }
    }
}
