/*
 * Shows a text as a short Android toast in the given context.
 */
package com.zalnofen.util;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public class ToastUtil {

    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
