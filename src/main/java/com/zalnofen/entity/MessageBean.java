package com.zalnofen.entity;

import java.util.List;

/** Reply of See_comment: the reviews of one work (star 0-5) and in extras how many posts the user published. */
public class MessageBean {

    private List<DataBean> data;
    private String extras;

    public List<DataBean> getData() {
        return data;
    }

    public String getExtras() {
        return extras;
    }

    /** A review, as PingJiaBean's. */
    public static class DataBean extends PingJiaBean.DataBean {
    }
}
