/*
 * Mutable holder for an int code and an int mIndex, each with an unchecked getter and setter; both
 * read 0 until set.
 */
package com.zalnofen.entity;

public class DeleteMessage {
    private int code;
    private int mIndex;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getmIndex() {
        return mIndex;
    }

    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }
}
