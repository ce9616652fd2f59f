/*
 * Holds one int field, Code, through a getter and setter, reading 0 until set; AllOrderFragment
 * refreshes its order list when it receives one whose code is 200.
 */
package com.zalnofen.entity;

public class ShanChuMessage {

    private int Code;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }
}
