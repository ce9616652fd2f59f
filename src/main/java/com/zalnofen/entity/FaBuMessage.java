/*
 * Gson maps Userevaluate onto one DataBean: profile text fields plus review_list. The review_list
 * items reuse PingJiaBean.DataBean, so that type's fields decide how each review is read.
 */
package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Reply of Userevaluate: the user's profile (star = rating x100), their published count and the reviews they received. */
public class FaBuMessage {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String avatar;
        private String sex;
        private String singular;
        private String star;
        /**
         * Reusing PingJiaBean.DataBean ties this list to that class. Renaming or changing that
         * class's fields also changes how these reviews parse.
         */
        @SerializedName("review_list")
        private List<PingJiaBean.DataBean> reviewList;

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSex() {
            return sex;
        }

        public String getSingular() {
            return singular;
        }

        public String getStar() {
            return star;
        }

        public List<PingJiaBean.DataBean> getReviewList() {
            return reviewList;
        }
    }
}
