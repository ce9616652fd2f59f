/*
 * Collects a text review and a star rating for a job and posts them to the Evaluate endpoint.
 * initView reads the reviewed user's name and icon plus fid, auser_id, work_type and y_money from
 * the intent and shows who is being reviewed. starNum is set only by the rating bar's listener,
 * and the submit button checks text, then rating, before calling FaBiao. A code-200 reply opens
 * MyfabuworkckActivity with the same fid and y_money.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkPingLunActivity extends BaseActivity implements TextWatcher {

    @BindView(R.id.et_pinglun)
    EditText etPinglun;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    RequestOptions options;
    private String fid;
    private String name;
    private String icon;
    private String auser_id;
    /**
     * Null until the rating bar reports a change, which is how submit detects a missing rating.
     */
    private String starNum;
    /**
     * Review direction sent as "type"; "1" and "2" pick the heading shown in tvTip.
     */
    private String work_type;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.top_view)
    View topView;
    /**
     * Passed through unchanged from "y_money" to the next activity after a successful post.
     */
    private String money;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    @Override
    public int getLayout() {
        return R.layout.activity_work_ping_lun;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();

        mImmersionBar.statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {

        new RequestOptions().centerCrop();
        this.options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic);

        this.name = getIntent().getStringExtra("name");
        icon = getIntent().getStringExtra("icon");
        fid = getIntent().getStringExtra("fid");
        auser_id = getIntent().getStringExtra("auser_id");
        work_type = getIntent().getStringExtra("work_type");
        money = getIntent().getStringExtra("y_money");
        tvUsername.setText(name);
        // Icon is a path joined to PICTURE_ADDRESS; a failed load shows default_pic.
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + icon).apply(this.options).into(ivUser);
        etPinglun.addTextChangedListener(this);
        star.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {

            @Override
            public void onRatingChange(float ratingCount) {
                // Stores the float as text, for example 4.0f becomes "4.0", and that string is
                // sent as "star".
                WorkPingLunActivity.this.starNum = String.valueOf(ratingCount);
            }
        });
        // work_type must be present, since equals on null throws; values other than "1" and "2"
        // leave tvTip's layout text unchanged.
        if (work_type.equals("1")) {
            tvTip.setText("评论工作者");
        } else if (work_type.equals("2")) {
            tvTip.setText("评论发布者");
        }
    }

    @Override
    public void initData() {


    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.title_back, R.id.btn_login})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_login:
                // Checks run in order: empty review text first, then a missing rating; only when
                // both pass is the review sent.
                if (TextUtils.isEmpty(etPinglun.getText().toString())) {
                    ToastUtil.showShort(this, "请输入工作评价");
                } else if (TextUtils.isEmpty(starNum)) {
                    ToastUtil.showShort(this, "请输入工作星级");
                } else {
                    FaBiao();
                }

                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends the token from the application-context preferences with fid, auser_id, type, content
     * and star. A non-200 code toasts the server's "msg" and keeps the screen open for another
     * try.
     */
    public void FaBiao() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));
        params.put("fid", fid);
        params.put("auser_id", auser_id);
        params.put("type", work_type);
        params.put("content", etPinglun.getText().toString());
        params.put("star", starNum);
        OkGo.<String>post(UrlConst.Evaluate).tag(this)
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                LogUtil.e("money--onSuccess--" + response.body());

                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        ToastUtil.showShort(WorkPingLunActivity.this, object.getString("msg"));
                        // This activity is not finished here, so going back returns to the review
                        // form.
                        Intent intent = new Intent(WorkPingLunActivity.this, MyfabuworkckActivity.class);
                        intent.putExtra("fid", fid);
                        intent.putExtra("y_money", money);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort(WorkPingLunActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are only logged; the user sees no message.
            public void onError(Response<String> response) {
                Log.e("money", "onfail: " + response.getException());

            }
        });

    }

}
