package com.zalnofen.entity;

import java.util.List;

/** Reply of friends/singleAllMsg: a page of a one-to-one chat, oldest first. */
public class MsgHistorydanBean {

    private List<MsgDanBean> data;

    public List<MsgDanBean> getData() {
        return data;
    }
}
