/*
 * Gson shape of the buyer and delivery details for one sold item, nested one level under data.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of member/seepaixia: who bought the item, when, and where it goes. */
public class WuPinMessage {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        /**
         * Gson maps each snake_case key onto a camelCase field; the key spellings, including
         * to_sh_addres, must match the server exactly or the field stays null.
         */
        @SerializedName("to_time")
        private String toTime;
        @SerializedName("to_sh_name")
        private String toShName;
        @SerializedName("to_sh_addres")
        private String toShAddres;
        /**
         * The recipient's phone number, kept as a string.
         */
        @SerializedName("to_sh_mobile")
        private String toShMobile;

        public String getUsername() {
            return username;
        }

        public String getToTime() {
            return toTime;
        }

        public String getToShName() {
            return toShName;
        }

        public String getToShAddres() {
            return toShAddres;
        }

        public String getToShMobile() {
            return toShMobile;
        }
    }
}
