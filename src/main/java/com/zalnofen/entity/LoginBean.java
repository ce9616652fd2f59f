/*
 * Holds the signed-in user's record from a log-in reply, filled by Gson and with no setters, so
 * every field is read-only after parsing. Every value, flags included, arrives as a string, so a
 * caller compares it as text or parses it first.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of a log-in (member/login, threelogin, threemobile): the user, with a new token. */
public class LoginBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String username;
        private String mobile;
        private String avatar;
        private String token;
        /**
         * The annotations here and below bind the snake_case keys (user_type, is_bond, is_sm,
         * pay_password, alipay_account, alipay_real_name) to camel-case fields. is_review,
         * bank_card, notice and openidaccount use their JSON keys as field names, so renaming one
         * of those fields changes the key Gson looks for.
         */
        @SerializedName("user_type")
        private String userType;
        @SerializedName("is_bond")
        private String isBond;
        @SerializedName("is_sm")
        private String isSm;
        private String is_review;
        private String sex;
        /**
         * A key missing from the reply leaves its field null after parsing, so any getter here,
         * such as getPayPassword, can return null.
         */
        @SerializedName("pay_password")
        private String payPassword;
        @SerializedName("alipay_account")
        private String alipayAccount;
        @SerializedName("alipay_real_name")
        private String alipayRealName;
        private String bank_card;
        private String notice;
        private String openidaccount;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getToken() {
            return token;
        }

        public String getUserType() {
            return userType;
        }

        public String getIsBond() {
            return isBond;
        }

        public String getIsSm() {
            return isSm;
        }

        public String getIs_review() {
            return is_review;
        }

        public String getSex() {
            return sex;
        }

        public String getPayPassword() {
            return payPassword;
        }

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public String getAlipayRealName() {
            return alipayRealName;
        }

        public String getBank_card() {
            return bank_card;
        }

        public String getNotice() {
            return notice;
        }

        public String getOpenidaccount() {
            return openidaccount;
        }
    }
}
