package com.zalnofen.entity;

/** A group of the message centre (商城消息, 工作消息, 物品消息). */
public class GroupData {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
