package com.zalnofen.entity;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/** A row of an indexed list of people (a friend): the name the index sorts by, avatar and user id. */
public class CityBean extends BaseIndexPinyinBean {

    private String city;
    private String avatar;
    private String userId;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getTarget() {
        return city;
    }
}
