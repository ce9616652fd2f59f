package com.zalnofen.entity;

import java.util.List;

/**
 * Reply of extras/carousel: the store's banners. type "1" a web page (link its address), "3" a shop
 * (link its merchant id), "4" a goods item (link its id, list the goods).
 */
public class BannerEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String type;
        private String link;
        private String content;
        private ListBean list;

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getContent() {
            return content;
        }

        public ListBean getList() {
            return list;
        }

        /** The banner's goods, as goods/goodsList gives it. */
        public static class ListBean extends GoodsListEntity.DataBean {
        }
    }
}
