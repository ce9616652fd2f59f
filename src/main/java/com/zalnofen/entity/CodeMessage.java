package com.zalnofen.entity;

/** EventBus: BuyDialog's pick for the cart (code 200): the spec combination (attr_id) and the quantity. */
public class CodeMessage {

    private int code;
    private String attr_id;
    private String num;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAttr_id() {
        return attr_id;
    }

    public void setAttr_id(String attr_id) {
        this.attr_id = attr_id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
