package com.zalnofen.entity;

import java.util.List;

/**
 * Reply of member/profit: a page of earnings with the totals (all, this month, week, day); also
 * the shape of member/money_detailed, the balance's movements.
 */
public class MyProfitBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;
        private String sum;
        private String benyue;
        private String benzhou;
        private String benri;

        public List<ListBean> getList() {
            return list;
        }

        public String getSum() {
            return sum;
        }

        public String getBenyue() {
            return benyue;
        }

        public String getBenzhou() {
            return benzhou;
        }

        public String getBenri() {
            return benri;
        }

        /** One movement: what it was, the amount (signed) and when. */
        public static class ListBean {
            private String title;
            private String money;
            private String time;

            public String getTitle() {
                return title;
            }

            public String getMoney() {
                return money;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
