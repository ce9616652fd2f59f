/*
 * FaBuBean is a plain Serializable holder with a getter and setter for each String field. A form
 * fills it through the setters, and once it is passed along the getters read the same values back.
 * Nothing is checked or converted here, so prices, coordinates and salaries stay text until a
 * caller parses them. Every field is a String, so the whole object can be serialized when it is
 * handed between screens.
 */
package com.zalnofen.entity;

import java.io.Serializable;

/** A post being published (work or item), handed from the form to the payment screen. */
public class FaBuBean implements Serializable {
    /**
     * This is the amount to pay for publishing, kept apart from price and money.
     */
    private String payMoney;
    /**
     * Longitude and latitude are stored as text, so they keep whatever precision the string passed
     * to the setter had.
     */
    private String lng;
    private String lat;
    private String forum;
    private String work_type;
    private String meet_time;
    private String price;
    /**
     * The two salary values are held as separate strings, and no relation between them is enforced
     * here.
     */
    private String salary_one;
    private String salary_two;
    private String address;
    private String money;
    private String title;
    private String mobile;
    private String content;
    private String category_id;
    /**
     * iv1 to iv3 give three picture slots. A slot that is never set stays null.
     */
    private String iv1;
    private String iv2;
    private String iv3;

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getForum() {
        return forum;
    }

    public void setForum(String forum) {
        this.forum = forum;
    }

    public String getWork_type() {
        return work_type;
    }

    public void setWork_type(String work_type) {
        this.work_type = work_type;
    }

    public String getMeet_time() {
        return meet_time;
    }

    public void setMeet_time(String meet_time) {
        this.meet_time = meet_time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSalary_one() {
        return salary_one;
    }

    public void setSalary_one(String salary_one) {
        this.salary_one = salary_one;
    }

    public String getSalary_two() {
        return salary_two;
    }

    public void setSalary_two(String salary_two) {
        this.salary_two = salary_two;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getIv1() {
        return iv1;
    }

    public void setIv1(String iv1) {
        this.iv1 = iv1;
    }

    public String getIv2() {
        return iv2;
    }

    public void setIv2(String iv2) {
        this.iv2 = iv2;
    }

    public String getIv3() {
        return iv3;
    }

    public void setIv3(String iv3) {
        this.iv3 = iv3;
    }
}
