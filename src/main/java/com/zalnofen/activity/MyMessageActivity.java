/*
 * Shows the signed-in user's name, avatar and gender from preferences as a header, and fetches a
 * list of messages from the server for the "fid" and "work_type" intent extras. initView reads the
 * extras and preferences, sets up the list, wires pull-to-refresh and makes the first getComment
 * call. Each refresh repeats that same request. On a 200 reply, getComment fills the list, the
 * count label and the star rating from the first item. Load-more is turned off, so the whole list
 * comes back in one response.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.adapter.MyMessageAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MessageBean;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends BaseActivity {

    /**
     * Set from the "fid" extra in initView and posted unchanged; getComment needs initView to have
     * run first.
     */
    private String fid;
    /**
     * Comes from the "work_type" extra but is posted under the key "type".
     */
    private String type;
    @BindView(R.id.tv_dan)
    TextView tvDan;
    @BindView(R.id.rv)
    RecyclerView rv;
    private MyMessageAdapter adapter;
    List<MessageBean.DataBean> list;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_pi)
    TextView tvPi;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.star)
    RatingBar star;
    /**
     * Glide options built in initView and reused for the avatar load.
     */
    RequestOptions options;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Username, avatar path and gender code are read once from preferences in initView, each
     * defaulting to an empty string.
     */
    private String userName;
    private String avatar;
    private String gender;

    @Override
    public int getLayout() {
        return R.layout.activity_my_message;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {

        new RequestOptions().centerCrop();
        // High priority, and R.mipmap.default_pic is shown when the avatar load fails.
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        fid = getIntent().getStringExtra("fid");
        type = getIntent().getStringExtra("work_type");
        userName = PreferenceUtil.getPrefString(this, "username", "");
        avatar = PreferenceUtil.getPrefString(this, "avatar", "");
        gender = PreferenceUtil.getPrefString(this, "gender", "");
        // The stored avatar value is appended to the picture address prefix, so an empty
        // preference requests the bare prefix.
        Glide.with(getApplicationContext()).load(UrlConst.PICTURE_ADDRESS + avatar).apply(options).into(ivUser);
        tvName.setText(userName);

        // Gender codes "0", "1" and "2" map to the three labels; any other value, including the
        // empty default, leaves the label as laid out.
        if (gender.equals("0")) {
            tvGender.setText("保密");
        } else if (gender.equals("1")) {
            tvGender.setText("男");
        } else if (gender.equals("2")) {
            tvGender.setText("女");
        }

        adapter = new MyMessageAdapter(MyMessageActivity.this);
        rv.setLayoutManager(new LinearLayoutManager(MyMessageActivity.this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        // Only pull-to-refresh is active, and it reloads the full list rather than a further page.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据
                getComment();
            }
        });
        // First load, made after the adapter and the refresh listener are in place.
        getComment();
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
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

    /**
     * Posts the stored token with fid and type and fills the screen from the reply; both callbacks
     * end the refresh spinner so a pull never stays stuck.
     */
    public void getComment() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));
        hashMap.put("fid", fid);
        hashMap.put("type", type);

        // Grouped under this activity's tag in OkGo.
        OkGo.<String>post(UrlConst.See_comment)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("getcomment--onSuccess--" + response.body());
                        // The spinner is stopped before parsing so it ends even when the body is
                        // not valid JSON.
                        if (refreshLayout != null){
                            refreshLayout.finishRefresh();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // The body is read twice: org.json only checks the code, and Gson
                                // maps the whole body to MessageBean only when the code is 200.
                                MessageBean messageBean = new Gson().fromJson(response.body(), MessageBean.class);
                                List<MessageBean.DataBean> data = messageBean.getData();
                                // The reply's extras value is the count in the label, e.g. extras
                                // 3 shows 发布3单.
                                tvDan.setText("发布" + messageBean.getExtras() + "单");
                                // An empty list shows the tip, empties the rows and leaves llBody
                                // in its layout visibility.
                                if (data.size() == 0) {
                                    tvTip.setVisibility(View.VISIBLE);
                                    adapter.setList(data);
                                } else {
                                    tvTip.setVisibility(View.GONE);
                                    // Only the first item's star string drives the header rating:
                                    // "4.5" shows 4.5, while "7" is capped to 5.
                                    MessageBean.DataBean dataBean = data.get(0);
                                    float stars = 0;
                                    stars = Float.parseFloat(dataBean.getStar());
                                    if (stars > 5) {
                                        stars = (float) 5.0;
                                    }
                                    star.setStar(stars);
                                    adapter.setList(data);
                                    // The body layout is made visible only once at least one row
                                    // exists.
                                    llBody.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any code other than 200 shows the server's msg text as a toast
                                // and leaves the list unchanged.
                                ToastUtil.showShort(MyMessageActivity.this, jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A malformed body is only printed, and the views keep their previous
                            // state.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (refreshLayout != null){
                            refreshLayout.finishRefresh();
                        }
                        // A failed request keeps the current rows and only logs the exception.
                        Log.e("getcomment", "onfail: " + response.getException());

                    }
                });

    }
}
