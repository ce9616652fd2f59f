/*
 * A title-less dialog whose confirm button closes it and notifies the ExitListener. The layout is
 * inflated and bound in onCreate.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.ExitListener;

public class ExitDialog extends Dialog {

    private View layout;
    private Context context;
    private ExitListener exitListener;

    public ExitDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    public void setListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_exit, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
    }


    /**
     * With no listener set, the click does nothing and the dialog stays open. Otherwise the dialog
     * closes first and then the callback runs.
     */
    @OnClick(R.id.determine)
    public void onClick() {
        if (exitListener != null) {
            dismiss();
            exitListener.onClick();
        }
    }
}
