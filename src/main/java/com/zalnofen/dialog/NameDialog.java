/*
 * Edits the user's nickname. The field opens with the current name filled in and the cursor at its
 * end. On confirm, empty text and text longer than 12 characters are rejected with a toast. A
 * changed name is passed to the StringListener, while an unchanged name closes the dialog without
 * calling it.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.ToastUtil;

/**
 * Tips:      修改昵称
 */

public class NameDialog extends Dialog {
    private Context context;
    private View layout;
    private StringListener stringListener;
    /**
     * Current nickname from the constructor; it fills the field and is compared with the edited
     * text so that a no-op edit does not reach the listener.
     */
    String username;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.determine)
    Button determine;

    public NameDialog(Context context,String username) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        this.username=username;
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
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_name, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        etName.setText(username);
        // Moves the cursor past the last character, e.g. to position 4 for a four-letter name, so
        // typing appends to it.
        etName.setSelection(etName.getText().toString().length());
    }

    @OnClick(R.id.determine)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.determine:
               // With no listener set, the confirm button does nothing and the dialog stays open.
               if(stringListener!=null){
                   if (TextUtils.isEmpty(etName.getText().toString())) {
                       ToastUtil.showShort(context, "昵称不能为空");
                       return;
                   }
                   // length() counts the characters in the field, so a 13-character name such as
                   // "abcdefghijklm" is rejected and a 12-character one passes.
                   if (etName.length() > 12) {
                       Toast.makeText(context, "昵称不能超过12个字符", Toast.LENGTH_SHORT).show();
                       return;
                   }
                   // Only a name that differs from the original reaches the listener; both
                   // branches then close the dialog.
                   if(!username.equals(etName.getText().toString())){
                       stringListener.onClick(etName.getText().toString());
                       dismiss();
                   }else{
                       dismiss();
                   }
               }

                break;
        }
    }
}
