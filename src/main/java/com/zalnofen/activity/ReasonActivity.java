/*
 * Holds the screen logic shared by refund-style requests: it binds the common views and handles
 * back, the reason picker and the submit button. Subclasses such as ShouhouActivity give their own
 * layout and initView and implement send. The reason lives only in editText, so typing and the
 * picker dialog both feed the same value that submit reads.
 */
package com.zalnofen.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.dialog.ReasonDialog;
import com.zalnofen.util.ToastUtil;

/**
 * Base of the refund requests (layout_reason): a reason picked from ReasonDialog fills the field,
 * which can also be typed; submitting without one asks for it, otherwise send gets it trimmed.
 */
public abstract class ReasonActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.editText)
    EditText editText;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // keyboardEnable(true) is set because this screen has a text field the soft keyboard must
        // not cover.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.rl_reason, R.id.btn_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_reason:
                // A new dialog is built on each tap, and its listener writes the chosen text over
                // whatever was typed before.
                ReasonDialog reasonDialog = new ReasonDialog(this);
                reasonDialog.setsubClickListener(new ReasonDialog.SubClickListener() {
                    @Override
                    public void setSelect(String data) {
                        editText.setText(data);
                        // Moves the cursor to the end so further typing adds to the picked reason.
                        editText.setSelection(data.length());
                    }
                });
                reasonDialog.show();
                break;
            case R.id.btn_determine:
                // Whitespace-only input trims to empty, counts as no reason and never reaches
                // send.
                String reason = editText.getText().toString().trim();
                if (TextUtils.isEmpty(reason)) {
                    ToastUtil.showShort(this, "请选择退款原因");
                } else {
                    send(reason);
                }
                break;
        }
    }

    /** Posts the request with the (non-empty, trimmed) reason. */
    protected abstract void send(String reason);
}
