/*
 * Shows a group's notice and lets the group owner edit and save it. initView reads the group id
 * and the tag extra once. initData loads the notice through the shared post helper, and its reply
 * fills the text box. The save button sends editnotice with the box's text; a successful save
 * shows the server's message and closes the screen. Both requests carry the stored user token and
 * the group id, and any reply whose code is not 200 only shows its msg.
 */
package com.zalnofen.activity;

import android.view.View;
import android.widget.Button;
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

/** A group's notice (extras id: the group, tag: "2" the owner, who may edit it, "1" a member). */
public class GonggaoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_content)
    EditText etContent;
    @BindView(R.id.btn_save)
    Button btnSave;
    /**
     * The group id from the extras. It is set in initView before either request is sent, so both
     * requests carry it.
     */
    private String id;

    @Override
    public int getLayout() {
        return R.layout.activity_gonggao;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("群公告");
        id = getIntent().getStringExtra("id");
        // Any tag other than "2", a missing one included, leaves the box read-only and hides the
        // save button. For example, tag "1" gives the member view.
        boolean owner = "2".equals(getIntent().getStringExtra("tag"));
        etContent.setEnabled(owner);
        btnSave.setVisibility(owner ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
        // content is null for the load; only the save passes text.
        post(UrlConst.seenotice, null);
    }

    @OnClick({R.id.title_back, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_save:
                post(UrlConst.editnotice, etContent.getText().toString());
                break;
        }
    }

    /** Loads the notice (seenotice), or saves a new one (editnotice, with content). */
    private void post(final String url, String content) {
        OkGo.<String>post(url)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("group_id", id)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") != 200) {
                                ToastUtil.showShort(GonggaoActivity.this, root.getString("msg"));
                            } else if (url.equals(UrlConst.seenotice)) {
                                etContent.setText(root.getString("data"));
                            } else {
                                ToastUtil.showShort(GonggaoActivity.this, root.getString("msg"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("notice--failed--" + response.getException());
                    }
                });
    }
}
