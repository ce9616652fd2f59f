/*
 * Stand-in for the JPush push SDK (its Android SDK is not served, and its service can't be reached
 * here): a plain stand-in that keeps the alias the app sets. Notifications reach the app's
 * MyReceiver as the "cn.jpush.android.intent.*" broadcasts the real service sends.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    private static String alias;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
