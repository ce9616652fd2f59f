/*
 * Confirms taking a listing offline. The constructor's tag picks the prompt: "work" shows the text
 * about work information, and any other value shows the text about goods. Confirm calls the
 * ExitListener and closes the dialog; cancel only closes it.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.ExitListener;

/**
 * Tips:      下架弹框
 */

public class XiajiaDialog extends Dialog {
    @BindView(R.id.determine)
    Button determine;
    @BindView(R.id.cancle)
    Button cancle;
    @BindView(R.id.tv)
    TextView tv;
    private Context context;
    private View layout;
    private ExitListener exitListener;

    /**
     * Chooses the prompt in init; it is compared with equals, so it must not be null.
     */
    private String tag;

    public XiajiaDialog(Context context, String tag) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        this.tag = tag;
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
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_xiajia, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        // Exact, case-sensitive match; "Work", for example, gets the goods prompt.
        if (tag.equals("work")) {
            tv.setText("确定要把工作信息下架么?");
        }else{
            tv.setText("确定要把物品下架么?");
        }
    }

    @OnClick({R.id.determine, R.id.cancle})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.determine:
                // Without a listener the confirm tap is ignored and the dialog stays open.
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
