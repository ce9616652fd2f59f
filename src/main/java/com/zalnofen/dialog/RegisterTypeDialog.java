/*
 * Lets the user pick a registration type with two buttons and reports the choice on each tap. A
 * tap marks its own button selected and clears the other. It stores the type code, "1" for
 * btn_geren and "2" for btn_qiye, and passes it to the StringListener. Nothing in this class
 * closes the dialog.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;

/**
 * Tips:      注册页面 注册类型弹窗
 */

public class RegisterTypeDialog extends Dialog {
    /**
     * Last chosen type code; it is "1" before any tap.
     */
    String type = "1";
    @BindView(R.id.btn_geren)
    Button btnGeren;
    @BindView(R.id.btn_qiye)
    Button btnQiye;
    private StringListener stringListener;
    private View layout;
    private Context context;

    public RegisterTypeDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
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
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_register_type, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
    }

    @OnClick({R.id.btn_geren, R.id.btn_qiye})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_geren:
                // Both selected states are set on each tap, so only the tapped button shows as
                // chosen afterwards.
                btnGeren.setSelected(true);
                btnQiye.setSelected(false);
                type = "1";
                // The listener is called without a null check, so setListener must run before the
                // user can tap.
                stringListener.onClick(type);
                break;
            case R.id.btn_qiye:
                btnQiye.setSelected(true);
                btnGeren.setSelected(false);
                type = "2";
                stringListener.onClick(type);
                break;
        }
    }
}
