package com.zalnofen.entity;

/** EventBus, sticky: the device's position (code 100), posted by the main screen from a location fix. */
public class LocationMessage {
    private int code;
    private String lng;
    private String lat;

    public LocationMessage(int code, String lng, String lat) {
        this.code = code;
        this.lng = lng;
        this.lat = lat;
    }

    public int getCode() {
        return code;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
