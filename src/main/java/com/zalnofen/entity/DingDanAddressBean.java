/*
 * Gson maps forum/myorderdown onto one DataBean. The receiver fields carry a to_sh_ prefix,
 * to_amount is the order sum as text, and files is a list of picture strings for the item.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of forum/myorderdown: an unpaid item order: where it goes, the item and the amount. */
public class DingDanAddressBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("to_sh_name")
        private String toShName;
        @SerializedName("to_sh_mobile")
        private String toShMobile;
        @SerializedName("to_sh_addres")
        private String toShAddres;
        private String title;
        @SerializedName("to_amount")
        private String toAmount;
        private List<String> files;

        public String getToShName() {
            return toShName;
        }

        public String getToShMobile() {
            return toShMobile;
        }

        public String getToShAddres() {
            return toShAddres;
        }

        public String getTitle() {
            return title;
        }

        public String getToAmount() {
            return toAmount;
        }

        /**
         * This is null when the reply has no files key, and an empty list when the key holds an
         * empty array.
         */
        public List<String> getFiles() {
            return files;
        }
    }
}
