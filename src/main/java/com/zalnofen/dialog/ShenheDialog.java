/*
 * Refund review prompt that shows the refund reason with approve, reject and close actions. This
 * dialog builds its view in setData rather than in onCreate, so setData must be called before
 * show. The reason text is fixed into the view when setData runs. Approve reports "1" and reject
 * reports "2" to the StringListener; the close icon only dismisses.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;

/**
 * Tips:      退款审核弹框
 */

public class ShenheDialog extends Dialog {
    @BindView(R.id.tv_reason)
    TextView tvReason;
    private Context context;
    private StringListener stringListener;
    private View layout;
    private String data;


    public ShenheDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        // Requested here, before setData can set the content; after it the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content is set here; the view comes from setData.
        super.onCreate(savedInstanceState);

    }

    public void setListener(StringListener stringListener) {
        this.stringListener = stringListener;
    }


    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_shenhe, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        // data is joined to the label as given, so a null reason is shown as "null".
        tvReason.setText("退款原因: " + data);
    }

    @OnClick({R.id.determine, R.id.cancle, R.id.iv_cancle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.determine:
                if (stringListener != null) {
                    // With no listener set, the dialog still closes but reports nothing.
                    stringListener.onClick("1");
                }
                dismiss();
                break;
            case R.id.cancle:
                if (stringListener != null) {
                    stringListener.onClick("2");
                }
                dismiss();
                break;
            case R.id.iv_cancle:
                dismiss();
                break;
        }
    }

    public void setData(String data) {
        this.data = data;
        // Each call inflates a new view and replaces the content, so calling it again refreshes
        // the reason text.
        init();
    }
}
