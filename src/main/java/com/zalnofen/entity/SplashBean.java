package com.zalnofen.entity;

import java.util.List;

/** Reply of extras/getbanner_new: the guide images, each named by its path on the picture host. */
public class SplashBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
