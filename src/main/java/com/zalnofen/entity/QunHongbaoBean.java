/*
 * Gson shape of a group red packet reply: data holds one info block for the packet itself and a
 * list with one entry per person who opened it. Every value is a string, so amounts and counts
 * must be parsed before any arithmetic.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of friends/getBonusInfo: the red packet (who sent it, how much, in how many) and who opened it. */
public class QunHongbaoBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The sender's avatar and name, plus the packet's total amount and number of shares.
         */
        private InfoBean info;
        /**
         * One row per opener, each with the amount they got and when; Gson leaves it null when the
         * key is absent.
         */
        private List<ListBean> list;

        public InfoBean getInfo() {
            return info;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class InfoBean {
            private String avatar;
            private String username;
            private String amount;
            private String num;

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public String getAmount() {
                return amount;
            }

            public String getNum() {
                return num;
            }
        }

        public static class ListBean {
            private String avatar;
            private String username;
            private String amount;
            private String time;

            public String getAvatar() {
                return avatar;
            }

            public String getUsername() {
                return username;
            }

            public String getAmount() {
                return amount;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
