/*
 * Holds a page of the users this user invited, together with the name of this user's own inviter.
 * pname sits beside the list inside data, not in each row, so one reply carries a single inviter
 * name.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of member/team: a page of the users this user invited, and who invited this user (pname). */
public class MyTeamBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private String pname;

        public List<ListBean> getList() {
            return list;
        }

        public String getPname() {
            return pname;
        }

        /**
         * Each invitee row carries only a name, mobile number and avatar, with no id.
         */
        public static class ListBean {
            private String username;
            private String mobile;
            private String avatar;

            public String getUsername() {
                return username;
            }

            public String getMobile() {
                return mobile;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
