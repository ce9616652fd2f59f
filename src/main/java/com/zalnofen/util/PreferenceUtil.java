package com.zalnofen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's stored values (token, user id, profile), kept in the default SharedPreferences, so
 * that clearing those signs the user out.
 */
public class PreferenceUtil {

    public static String getPrefString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static void clearPreference(Context context, SharedPreferences preferences) {
        preferences.edit().clear().commit();
    }
}
