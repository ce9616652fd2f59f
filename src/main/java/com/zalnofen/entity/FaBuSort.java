package com.zalnofen.entity;

import java.util.List;

/** Reply of forum/category: the categories of a kind; selected is "1" for a chosen row. */
public class FaBuSort {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String selected;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSelected() {
            return selected;
        }

        public void setSelected(String selected) {
            this.selected = selected;
        }
    }
}
