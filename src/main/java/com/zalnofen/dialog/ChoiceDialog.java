/*
 * Shows a yes-or-cancel confirmation without a title bar. onCreate inflates and binds the layout.
 * The confirm button runs the optional ExitListener and then closes the dialog, while the cancel
 * icon only closes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.ExitListener;

public class ChoiceDialog extends Dialog {

    @BindView(R.id.determine)
    Button determine;
    @BindView(R.id.iv_cancle)
    ImageView ivCancle;
    @BindView(R.id.tv)
    TextView tv;

    private ExitListener exitListener;
    private View layout;
    private Context context;

    public ChoiceDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request must come after super.onCreate and before init calls setContentView,
        // because requesting a window feature once content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    public void setListener(ExitListener exitListener){
        this.exitListener = exitListener;
    }

    /**
     * Inflating against a throwaway FrameLayout with attachToRoot false lets the layout root keep
     * its layout params without being attached. Binding to the inflated view fills the fields
     * before the content is set.
     */
    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_choice, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
    }

    @OnClick({R.id.determine, R.id.iv_cancle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The listener runs while the dialog is still showing and only then is it dismissed.
            // With no listener, confirm just closes.
            case R.id.determine:
                if (exitListener != null){
                    exitListener.onClick();
                }
                dismiss();
                break;
            case R.id.iv_cancle:
                dismiss();
                break;
        }
    }
}
