/*
 * Lets the user pick male or female. The constructor normalises the current value to "1" or "2",
 * and init checks the matching radio button. Tapping either row moves the check and updates type.
 * Confirm reports type to the StringListener only when it differs from the value passed in. The
 * layout is inflated and bound in onCreate.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;

/**
 * 修改性别
 */
public class GenderDialog extends Dialog {

    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.rb_women)
    RadioButton rbWomen;
    private Context context;
    private View layout;
    private StringListener stringListener;
    /**
     * type holds the current choice, "1" or "2". initialType holds the unmodified constructor
     * argument, which must be non-null.
     */
    String type, initialType;


    /**
     * "0" and "1" both map to "1" (male radio); anything else maps to "2". initialType keeps the
     * raw value, so starting from "0" and confirming male reports "1".
     */
    public GenderDialog(Context context, String type) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        initialType = type;
        if (type.equals("0") || type.equals("1")) {
            this.type = "1";
        } else {
            this.type = "2";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    public void setListener(StringListener stringListener) {
        this.stringListener = stringListener;
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_gender, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        if (type.equals("1")) {
            rbMale.setChecked(true);
        } else {
            rbWomen.setChecked(true);
        }
    }


    @OnClick({R.id.ll_women, R.id.ll_male, R.id.determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_women:
                // Both radio buttons are set by hand, so exactly one stays checked even if they do
                // not share a group.
                rbWomen.setChecked(true);
                rbMale.setChecked(false);
                type = "2";
                break;
            case R.id.ll_male:
                rbWomen.setChecked(false);
                rbMale.setChecked(true);
                type = "1";
                break;
            case R.id.determine:
                // Without a listener, confirm neither reports nor closes. With one, it always
                // closes and reports only a change.
                if (stringListener != null) {
                    if (!initialType.equals(type)) {
                        stringListener.onClick(type);
                    }
                    dismiss();
                }
                break;
        }
    }
}
