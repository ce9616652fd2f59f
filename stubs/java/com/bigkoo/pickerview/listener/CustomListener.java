/*
 * Stand-in for Android-PickerView's CustomListener (the library is not served by any registry):
 * hears the custom layout given to OptionsPickerView.Builder.setLayoutRes once it is inflated.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
