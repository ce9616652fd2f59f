package com.zalnofen.entity;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One picker column read from an asset file (shichang.json, shichangName.json, money.json,
 * moneyy.json): each row has name, the text shown in the wheel, and bank_name, the text joined
 * after it once picked.
 */
public class ShichangBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements IPickerViewData {
        private String name;
        @SerializedName("bank_name")
        private String bankName;

        @Override
        public String getPickerViewText() {
            return name;
        }

        public String getBankName() {
            return bankName;
        }
    }
}
