/*
 * Confirm-receipt prompt with confirm and cancel buttons. onCreate removes the title, inflates the
 * layout and binds the views. Confirm calls the ExitListener and closes the dialog; cancel only
 * closes it.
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
import com.zalnofen.listener.ExitListener;

/**
 * Tips:      确认收货
 */

public class ShouhuoDialog extends Dialog {
    @BindView(R.id.cancle)
    Button cancle;
    @BindView(R.id.determine)
    Button determine;
    private View layout;
    private ExitListener exitListener;
    private Context context;


    public ShouhuoDialog(Context context) {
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
        // Inflated into a throwaway FrameLayout with attachToRoot false so the layout's root
        // parameters survive. The buttons are bound from this view before it becomes the content.
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_shouhuo, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);

    }

    @OnClick({R.id.determine, R.id.cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.determine:
                // dismiss sits inside the null check, so without a listener a confirm tap leaves
                // the dialog open.
                if (exitListener != null) {
                    exitListener.onClick();
                    dismiss();
                }
                break;
            case R.id.cancle:
                dismiss();
                break;
        }
    }
}
