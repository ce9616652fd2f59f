/*
 * Plain mutable holder pairing a cart_id string with two int positions, childPosition and
 * groubPosition, plus an int code. Each field has a getter and setter with no checks, so unset
 * ints read as 0 and cart_id reads as null.
 */
package com.zalnofen.entity;

public class DeleteCartMessage {
    private String cart_id;
    private int childPosition;
    private int groubPosition;

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public int getGroubPosition() {
        return groubPosition;
    }

    public void setGroubPosition(int groubPosition) {
        this.groubPosition = groubPosition;
    }

    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
