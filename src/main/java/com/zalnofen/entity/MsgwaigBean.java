package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** A group's message from the chat socket (from9g), with the group's title, size and is_edit, as the conversation list takes it. */
public class MsgwaigBean {

    @SerializedName("group_id")
    private String groupId;
    @SerializedName("user_id")
    private String userId;
    private String title;
    @SerializedName("group_num")
    private String groupNum;
    @SerializedName("is_edit")
    private String isEdit;
    private String type;
    private String content;
    @SerializedName("create_time")
    private String createTime;

    public String getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
