package com.zalnofen.manager;

import android.content.Context;

/** Holds the application context for the app's settings, set once when the application starts. */
public class SettingsManager {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
