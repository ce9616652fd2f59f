/*
 * Gson maps the member/bank_card reply onto CardBean: the data list holds one DataBean per card,
 * and @SerializedName links each snake_case JSON key to its camelCase field. Every value stays a
 * String, and the getters return it unchanged.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of member/bank_card: the user's bank cards. */
public class CardBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Gson matches on these names, not on the Java field names. A key whose name differs
         * leaves its field null, and no error is raised.
         */
        @SerializedName("bank_card")
        private String bankCard;
        @SerializedName("bank_type")
        private String bankType;
        @SerializedName("bank_username")
        private String bankUsername;
        @SerializedName("bank_mobile")
        private String bankMobile;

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
