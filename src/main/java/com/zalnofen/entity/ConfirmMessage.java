package com.zalnofen.entity;

/** EventBus: an order at that position of a list changed (code 200). */
public class ConfirmMessage {
    private int code;
    private int position;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPsition() {
        return position;
    }
}
