/*
 * Gson parses the region reply into four nested levels: a top DataBean whose child list holds
 * ChildBeanXX provinces, each with ChildBeanX cities, each with ChildBean areas. Every level below
 * the top carries an id and a name. Only the province level implements IPickerViewData, so a
 * picker fed these rows gets the province name directly, while city and area names must be read
 * through getName.
 */
package com.zalnofen.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/** Reply of extras/citySelect: the country, its provinces, their cities and the cities' areas. */
public class CityData {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The top level carries only the child list; it has no id or name of its own.
     */
    public static class DataBean {
        private List<ChildBeanXX> child;

        public List<ChildBeanXX> getChild() {
            return child;
        }

        /** A province. */
        public static class ChildBeanXX implements IPickerViewData {
            private String id;
            private String name;
            private List<ChildBeanX> child;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public List<ChildBeanX> getChild() {
                return child;
            }

            /**
             * The picker library calls this for each row's label. It returns the province name
             * exactly as the reply gave it.
             */
            @Override
            public String getPickerViewText() {
                return name;
            }

            /** A city. */
            public static class ChildBeanX {
                private String id;
                private String name;
                private List<ChildBean> child;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                /**
                 * Gson leaves this null when the reply has no child key for the city, and returns
                 * an empty list when the key holds an empty array.
                 */
                public List<ChildBean> getChild() {
                    return child;
                }

                /** An area of a city. */
                public static class ChildBean {
                    private String id;
                    private String name;

                    public String getId() {
                        return id;
                    }

                    public String getName() {
                        return name;
                    }
                }
            }
        }
    }
}
