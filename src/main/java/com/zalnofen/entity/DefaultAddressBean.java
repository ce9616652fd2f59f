/*
 * Gson maps goods/getDefaultAddress onto one DataBean whose six text fields hold the receiver's
 * name and mobile. The address is split into province, city, area and the remaining address line,
 * so a full address must be joined from the parts in that order.
 */
package com.zalnofen.entity;

/** Reply of goods/getDefaultAddress: the default delivery address (data null when there is none). */
public class DefaultAddressBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String username;
        private String mobile;
        private String province;
        private String city;
        private String area;
        private String address;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }
    }
}
