/*
 * Gson shape of the courier list; each entry pairs a string id with its title, and the list stays
 * null when data is absent.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of forum/logistics: the courier companies. */
public class WuLiuBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
