package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** The extra of a push notification about a post: the post, its author and its category. */
public class ReceiverID {

    private String id;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("category_id")
    private String categoryId;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
