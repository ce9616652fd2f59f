package com.zalnofen.entity;

/** EventBus: a category was picked (code 200) in the list of tag mTag; category_id "" is every category. */
public class SortMessage {
    private int code;
    private String mTag;
    private String category_id;
    private String title;

    public SortMessage(int code, String mTag, String category_id, String title) {
        this.code = code;
        this.mTag = mTag;
        this.category_id = category_id;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public String getmTag() {
        return mTag;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getTitle() {
        return title;
    }
}
