package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of member/withdrawals for a bank card: the card, the balance, the fee and the minimum. */
public class WithdrawalsBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("bank_card")
        private String bankCard;
        @SerializedName("bank_type")
        private String bankType;
        @SerializedName("bank_username")
        private String bankUsername;
        @SerializedName("bank_mobile")
        private String bankMobile;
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

        public String getBankCard() {
            return bankCard;
        }

        public String getBankType() {
            return bankType;
        }

        public String getBankUsername() {
            return bankUsername;
        }

        public String getBankMobile() {
            return bankMobile;
        }
    }
}
