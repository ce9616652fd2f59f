package com.zalnofen.entity;

/** EventBus: a payment was handed to WeChat (code 100) for that amount. */
public class ZhiFuMessage {
    private int code;
    private String money;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
