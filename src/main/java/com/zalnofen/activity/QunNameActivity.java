/*
 * Lets the user rename a group. The current name comes from the "name" extra and is shown with the
 * cursor at its end. Save rejects an empty field and closes without a request when the text is
 * unchanged. Otherwise it posts the group id and new title to the modify endpoint. On code 200 it
 * broadcasts "qunnamefinish" with the new name and closes. Touch dispatch is overridden so that a
 * press outside the focused text field hides the soft keyboard.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QunNameActivity extends BaseActivity {
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.top_view)
    View topView;

    /**
     * Group id from the intent, sent as group_id.
     */
    String id;
    /**
     * Name passed in on launch; save compares the field against it.
     */
    String name;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();

    /**
     * Builds the dialog shown during ChangeName. A touch outside cancels it, and dismissal clears
     * pending mHandler callbacks and messages.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);


                    }
                })
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_qunname;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        etContent.setText(name);
        // Places the cursor after the last character of the prefilled name.
        etContent.setSelection(etContent.getText().toString().length());
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.tv_save})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_save:
                // Only a zero-length field is rejected; a name made of spaces passes and is sent.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show();

                } else {
                    // An unchanged name closes the screen without any request.
                    if (etContent.getText().toString().equals(name)) {
                        finish();
                    } else {
                        ChangeName();
                    }
                }
                break;
        }
    }

    /**
     * Sends the field's text as the new title; the dialog stays up until either callback dismisses
     * it.
     */
    public void ChangeName() {
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.groupModify)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("group_id", id)
                .params("title", etContent.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("ChangeName", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                Toast.makeText(QunNameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent("qunnamefinish");
                                // The field is read again when the reply arrives, so the broadcast
                                // carries whatever the field holds at that moment.
                                intent.putExtra("name", etContent.getText().toString());
                                LocalBroadcastManager.getInstance(QunNameActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                // On a non-200 code the screen stays open with the server's msg
                                // shown.
                                Toast.makeText(QunNameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("ChangeName", "onfail: " + response.getException());
                    }
                });
    }


    //获取当前触摸的view，如果是EditText则获取他的绝对位置
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press (ACTION_DOWN) runs the keyboard check. The event is then passed on
        // normally, so taps on other views still work.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Uses the focused view's window token, which is non-null here because
                    // isShouldHideInput returned true only for a non-null view.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Non-press events take the same route Activity.dispatchTouchEvent uses: the window first,
        // then onTouchEvent if nothing consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * bounds. A field at left 0, top 200, 1080 wide and 120 high covers x 0–1080 and y 200–320. A
     * touch at y 400 returns true. The comparisons are strict, so a touch exactly on an edge also
     * counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // With no focused view, or a focused view that is not an EditText, the keyboard is left
        // alone.
        return false;
    }
}
