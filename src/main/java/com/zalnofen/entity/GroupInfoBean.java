/*
 * Carries a group's member rows and, in extras, the group's summary, as Gson reads them; with no
 * setters, every value comes from parsing. The member count (num) arrives as its own string beside
 * the list and is never computed from the list's size, so the two can differ.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of friends/getGroupInfo: the members, and in extras the count, name and owner. */
public class GroupInfoBean {

    private List<DataBean> data;
    private ExtrasBean extras;

    public List<DataBean> getData() {
        return data;
    }

    public ExtrasBean getExtras() {
        return extras;
    }

    public static class DataBean {
        /**
         * Binds the JSON key user_id to the camel-case field; without the annotation Gson would
         * look for a key named userId and leave the field null.
         */
        @SerializedName("user_id")
        private String userId;
        private String username;
        private String avatar;

        public String getUserId() {
            return userId;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }

    public static class ExtrasBean {
        private String num;
        /** "1" once the group has been given a name. */
        private String is_edit;
        private String title;
        /** The owner. */
        @SerializedName("user_id")
        private String userId;

        public String getNum() {
            return num;
        }

        public String getIs_edit() {
            return is_edit;
        }

        public String getTitle() {
            return title;
        }

        public String getUserId() {
            return userId;
        }
    }
}
