package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** A goods chat frame from the socket (cmd "from9f"): who sent what, about which item (from_id) and of which kind (type_style "1" 商城, "2" 工作, "3" 物品); create_time in epoch seconds. */
public class MsgShopBean {

    private String cmd;
    @SerializedName("user_id")
    private String userId;
    private String type;
    private String avatar;
    private String content;
    @SerializedName("type_style")
    private String typeStyle;
    @SerializedName("create_time")
    private String createTime;
    private String username;
    @SerializedName("from_id")
    private String fromId;

    public String getCmd() {
        return cmd;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getTypeStyle() {
        return typeStyle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUsername() {
        return username;
    }

    public String getFromId() {
        return fromId;
    }
}
