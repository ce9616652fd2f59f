package com.zalnofen.entity;

import java.util.List;

/** Reply of goods/addressList: the user's delivery addresses; is_default is "1" for the default one. */
public class AddressBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String username;
        private String mobile;
        private String province;
        private String city;
        private String area;
        private String address;
        private String is_default;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        /** Province, city, area and street, as one line. */
        public String getFullAddress() {
            return province + city + area + address;
        }

        public String getIs_default() {
            return is_default;
        }
    }
}
