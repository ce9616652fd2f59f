/*
 * Sends a friend request. initView pre-fills the note with "我是" followed by the stored username.
 * The send button posts the stored token, the "mobile" intent extra and the note text to
 * AddFriend. The server's msg is toasted whatever its code, and the screen closes only on code
 * 200. Network failures are only logged, so the screen stays open for another try.
 */
package com.zalnofen.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 好友验证: a friend request, with a note, to the user of the mobile extra (AddFriend). */
public class YanzhengActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_content)
    EditText etContent;

    @Override
    public int getLayout() {
        return R.layout.activity_yanzheng;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // keyboardEnable(true) lets ImmersionBar adjust the layout for the soft keyboard, so the
        // note field stays visible while typing.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("好友验证");
        // The "" default keeps the word null out of the note. With no stored username the field
        // shows just "我是".
        etContent.setText("我是" + PreferenceUtil.getPrefString(this, "username", ""));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_send:
                // tag(this) ties the request to this activity, so OkGo can cancel it by that tag.
                OkGo.<String>post(UrlConst.AddFriend)
                        .tag(this)
                        .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                        .params("mobile", getIntent().getStringExtra("mobile"))
                        .params("content", etContent.getText().toString())
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject root = new JSONObject(response.body());
                                    // The toast comes before the code check, so the user sees the
                                    // server's message on refusal as well as on success.
                                    ToastUtil.showShort(YanzhengActivity.this, root.getString("msg"));
                                    if (root.getInt("code") == 200) {
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not JSON, or that lacks msg or code, ends
                                    // here: nothing is shown and the screen stays open.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // Only logged; the user gets no message on a network failure.
                                LogUtil.e("friendAdd--failed--" + response.getException());
                            }
                        });
                break;
        }
    }
}
