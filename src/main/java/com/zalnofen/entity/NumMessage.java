package com.zalnofen.entity;

/** EventBus: a post's applicants changed (code 200: a worker was chosen). */
public class NumMessage {
    private int code;

    public void setCode(int code) {
        this.code = code;
    }
}
