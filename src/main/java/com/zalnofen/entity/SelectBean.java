package com.zalnofen.entity;

/** The state of a row in a friend picker: "0" not picked, "1" picked, "2" already in the group. */
public class SelectBean {

    private String select;

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}
