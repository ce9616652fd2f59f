package com.zalnofen.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's default SharedPreferences, opened once when the application starts.
 */
public class PreferenceManager {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
