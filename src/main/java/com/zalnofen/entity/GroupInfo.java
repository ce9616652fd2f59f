/*
 * Subclass of BaseInfo adding no state; both constructors only forward to the matching BaseInfo
 * constructor.
 */
package com.zalnofen.entity;

public class GroupInfo extends BaseInfo {
    public GroupInfo() {
        super();
    }

    public GroupInfo(String id, String name) {
        super(id, name);
    }
}
