/*
 * Singleton that forwards alias-set requests to JPushInterface.setAlias, passing the caller's
 * sequence number through.
 */
package com.zalnofen.activity;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands alias requests to JPush, each with its own sequence number.
 */
public class TagAliasOperatorHelper {

    public static final int ACTION_SET = 2;
    public static int sequence = 1;
    private static final TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    /**
     * Only a bean with isAliasAction true and action ACTION_SET (2) reaches JPush; every other
     * combination is ignored without any result. The sequence parameter shadows the static field.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }
}
