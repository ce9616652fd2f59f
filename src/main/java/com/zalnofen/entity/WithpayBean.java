package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of member/withdrawals for Alipay: the account, the balance, the fee and the minimum. */
public class WithpayBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("alipay_account")
        private String alipayAccount;
        @SerializedName("alipay_real_name")
        private String alipayRealName;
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

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public String getAlipayRealName() {
            return alipayRealName;
        }
    }
}
