/*
 * Collects free-text feedback in a title-less dialog. onCreate inflates and binds the layout. The
 * close icon dismisses, and confirm passes non-empty text to the StringListener and closes.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.ToastUtil;

public class FeadbackDialog extends Dialog {

    private Context context;
    private View layout;
    private StringListener stringListener;
    @BindView(R.id.et_feadback)
    EditText etFeadback;
    @BindView(R.id.iv_cancle)
    ImageView ivCancle;
    @BindView(R.id.determine)
    Button determine;

    public FeadbackDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    public void setListener(StringListener stringListener) {
        this.stringListener = stringListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);

    }

    @OnClick({R.id.iv_cancle, R.id.determine})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancle:
                dismiss();
                break;
            case R.id.determine:
                // Without a listener, confirm does nothing at all: no empty check and no closing.
                if (stringListener != null){
                    // Empty text shows a toast and keeps the dialog open for editing.
                    if (TextUtils.isEmpty(etFeadback.getText().toString())){
                        ToastUtil.showShort(context,"意见不能为空");
                        return;
                    }
                    stringListener.onClick(etFeadback.getText().toString());
                    dismiss();
                }
                break;
        }
    }
}
