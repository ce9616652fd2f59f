/*
 * An EditText limited to six numeric password characters that checks the entry itself.
 * setComparePassword gives it both the password to match and the listener; every text change runs
 * afterTextChanged, which reports only when the text is exactly six characters long.
 */
package com.zalnofen.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of a six-digit pay password. When the sixth digit is typed, the listener hears whether
 * it matches the password to compare with.
 */
public class PayPsdInputView extends EditText {

    private static final int LENGTH = 6;
    private String comparePassword;
    private onPwdListener listener;

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter keeps the text at six characters at most, so the check below fires
        // each time the sixth digit lands, and again if a digit is deleted and retyped.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && listener != null) {
                    // TextUtils.equals compares characters, so a String can match the Editable; a
                    // null compare password never matches and goes to onDifference.
                    if (TextUtils.equals(comparePassword, s)) {
                        listener.onEqual(s.toString());
                    } else {
                        listener.onDifference(s.toString());
                    }
                }
            }
        });
    }

    public void setComparePassword(String comparePassword, onPwdListener listener) {
        this.comparePassword = comparePassword;
        this.listener = listener;
    }

    public String getPasswordString() {
        return getText().toString();
    }

    public interface onPwdListener {
        void onDifference(String oldPsd);

        void onEqual(String psd);
    }
}
