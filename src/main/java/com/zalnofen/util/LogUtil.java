/*
 * Writes error-level lines to the Android log under one fixed tag.
 */
package com.zalnofen.util;

import android.util.Log;

/** The app's debug log. */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
