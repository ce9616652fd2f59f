/*
 * Mutable holder carrying an int code and an inputPwd string, each read and written through plain
 * accessors with no validation; inputPwd is null until set.
 */
package com.zalnofen.entity;

public class SuccessMessage {
    private int code;
    private String  inputPwd;

    public String getInputPwd() {
        return inputPwd;
    }

    public void setInputPwd(String inputPwd) {
        this.inputPwd = inputPwd;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
