/*
 * Gson maps member/seelogistics onto a single DataBean, not a list. It holds the logistics text,
 * fw_time and odd_numbers, all as strings.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of member/seelogistics: how an item was shipped. */
public class ChaWuLiuBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String logistics;
        @SerializedName("fw_time")
        private String fwTime;
        @SerializedName("odd_numbers")
        private String oddNumbers;

        public String getLogistics() {
            return logistics;
        }

        /**
         * The getter spells FW in upper case while the field is fwTime. Gson reads fields
         * directly, so this name has no effect on parsing.
         */
        public String getFWTime() {
            return fwTime;
        }

        public String getOddNumbers() {
            return oddNumbers;
        }
    }
}
