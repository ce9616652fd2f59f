/*
 * Asks for a distance in a title-less dialog. setDistance supplies the starting text before the
 * first show, and onCreate inflates, binds and prefills the field. Submit passes non-empty text to
 * the StringListener, hides the soft keyboard and closes.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.ToastUtil;

public class DistanceDialog extends Dialog {

    @BindView(R.id.et_distance)
    EditText etDistance;
    @BindView(R.id.btn_submit)
    Button btnSubmit;

    private StringListener stringListener;
    private View layout;
    private Context context;
    /**
     * The prefill value is read once in init. It must be non-null by the first show because its
     * length places the cursor.
     */
    private String distance;

    public DistanceDialog(Context context) {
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
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_distance, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        etDistance.setText(distance);
        // Puts the cursor after the prefilled text, so "12" gives position 2.
        etDistance.setSelection(distance.length());
        setContentView(layout);
    }

    @OnClick({R.id.btn_submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Empty input shows a toast and keeps the dialog open. Whitespace-only text
                // passes, since TextUtils.isEmpty checks length only.
                if (TextUtils.isEmpty(etDistance.getText().toString())){
                    ToastUtil.showShort(context,"请输入距离");
                    return;
                }
                if (stringListener != null) {
                    stringListener.onClick(etDistance.getText().toString());
                }
                // The keyboard is hidden through the clicked button's window token before
                // dismissing, so it does not stay up after the dialog closes.
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                dismiss();
                break;
        }
    }


    /**
     * This only has an effect before the first show, because init copies the value into the field
     * once, in onCreate.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
