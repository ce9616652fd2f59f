/*
 * Gson shape of the token refresh reply; the new token sits one level down, under data.
 */
package com.zalnofen.entity;

/** Reply of member/tokenRefresh: the new token. */
public class RefreshTokenBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
