package com.zalnofen.util;

import android.content.Context;
import android.provider.Settings;

/** The device id that names this device to the push service (its alias) and at third-party log-in. */
public class ExampleUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
