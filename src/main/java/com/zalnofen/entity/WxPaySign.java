/*
 * Gson shape of WeChat payment parameters nested under data; all seven values are strings, kept
 * exactly as the server sent them.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of a payment through WeChat: the fields of the PayReq handed to WeChat. */
public class WxPaySign {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        private String timestamp;
        /**
         * package is a Java keyword, so the field takes another name and SerializedName maps the
         * JSON key package onto it.
         */
        @SerializedName("package")
        private String packageX;
        /**
         * The server's signature over the other fields; changing any of them after signing
         * invalidates it.
         */
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
