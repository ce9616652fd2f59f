/*
 * Gson fills FaBuSort from forum/category. Each DataBean is one category row with an id, a title
 * and a selected flag, and it implements IPickerViewData so a picker can show its title. Unlike
 * most replies here, every field has a setter, so rows can be built or marked chosen in code.
 */
package com.zalnofen.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Reply of forum/category: the categories of a kind; selected is "1" for a chosen row. */
public class FaBuSort {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements IPickerViewData {
        private String id;
        private String title;
        private String selected;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String getPickerViewText() {
            return title;
        }

        public String getSelected() {
            return selected;
        }

        /**
         * The flag is text, so a check must compare strings. "1".equals(getSelected()) works and
         * simply yields false when the value is null.
         */
        public void setSelected(String selected) {
            this.selected = selected;
        }
    }
}
