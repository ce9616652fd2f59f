package com.zalnofen.entity;

/** Result of a WeChat payment, posted by WXPayEntryActivity: 100 paid, 200 cancelled. */
public class WChatMessage {

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
