/*
 * Holds the store's goods categories as Gson reads them from a reply; each entry pairs an id with
 * a title, both kept as strings, and nothing sets them after parsing.
 */
package com.zalnofen.entity;

import java.util.List;

/** Reply of goods/goodsCategory: the store's goods categories. */
public class GoodsSortEntity {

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
