package com.zalnofen.entity;

import com.google.gson.annotations.SerializedName;

/** Reply of goods/saleAfterDesc: an order's after-sales state (return_status 0 none asked, 1 asked, 2 agreed, 3 refused), reason and amount. */
public class SaleAfterDescEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("return_status")
        private String returnStatus;
        @SerializedName("return_text")
        private String returnText;
        @SerializedName("real_amount")
        private String realAmount;

        public String getReturnStatus() {
            return returnStatus;
        }

        public String getReturnText() {
            return returnText;
        }

        public String getRealAmount() {
            return realAmount;
        }
    }
}
