package com.zalnofen.entity;

/** The spec values picked in BuyDialog, one DataBean a spec. */
public class TitlesBean {

    public static class DataBean {
        private String title;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
