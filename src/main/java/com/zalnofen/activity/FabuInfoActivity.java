/*
 * Fetches one user's profile and the reviews they received in a single Userevaluate POST, then
 * fills the header views and the review list from the parsed reply. initView reads the intent
 * extras into id and type, sets up the list and the refresh listener, and issues the first
 * request. Every later pull-to-refresh calls getMessage again with the same id and type. Each
 * reply, success or error, ends the refresh animation. llBody becomes visible only after a
 * code-200 reply has been applied.
 */
package com.zalnofen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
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
import com.zalnofen.R;
import com.zalnofen.adapter.InfoCommentAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile (extra "id"): name, sex, rating, published count and the reviews they
 * received of the kind given by extra "type", from Userevaluate. Pull-to-refresh reloads it.
 */
public class FabuInfoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_gender)
    TextView tvGender;
    @BindView(R.id.tv_dan)
    TextView tvDan;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.ll_body)
    LinearLayout llBody;

    /**
     * Glide options shared by every avatar load: high priority, with the default picture shown
     * when the load fails.
     */
    private RequestOptions options;
    private InfoCommentAdapter adapter;
    /**
     * id and type come from the intent once in initView and are reused unchanged by every refresh,
     * so they stay fixed for the screen's lifetime.
     */
    private String id;
    private String type;

    @Override
    public int getLayout() {
        return R.layout.activity_fabu_info;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("个人主页");
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        // Built once, so repeated refreshes reuse the same options object.
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        adapter = new InfoCommentAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Nested scrolling is turned off so the list does not scroll separately inside the refresh
        // layout.
        rv.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMessage();
            }
        });
        // Loads the data on first display; without this call the page would stay empty until the
        // user pulls to refresh.
        getMessage();
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    public void getMessage() {
        OkGo.<String>post(UrlConst.Userevaluate)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("type", type)
                .params("auser_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stops the refresh spinner before parsing, so it ends even when the body
                        // is not valid JSON or carries an error code.
                        refreshLayout.finishRefresh();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When the token check returns 2, handling ends here and the reply is
                            // not used further.
                            if (CheckTokenUtil.getmsg(jsonObject, FabuInfoActivity.this) == 2) {
                                return;
                            }
                            if (jsonObject.getInt("code") == 200) {
                                // The body is parsed a second time, with Gson, to get typed fields
                                // once the code check on the raw JSON has passed.
                                FaBuMessage.DataBean data = new Gson().fromJson(response.body(), FaBuMessage.class).getData();
                                // Uses the application context, so the image load is tied to the
                                // application's lifecycle rather than this activity's.
                                Glide.with(getApplicationContext())
                                        .load(UrlConst.PICTURE_ADDRESS + data.getAvatar())
                                        .apply(options)
                                        .into(ivUser);
                                tvName.setText(data.getUsername());
                                tvDan.setText("发布" + data.getSingular() + "单");
                                String sex = data.getSex();
                                // A sex code other than "0", "1" or "2" leaves the gender text as
                                // it was.
                                if (sex.equals("1")) {
                                    tvGender.setText("男");
                                } else if (sex.equals("2")) {
                                    tvGender.setText("女");
                                } else if (sex.equals("0")) {
                                    tvGender.setText("保密");
                                }
                                // star is the average rating x100, e.g. "350" shows 3 stars
                                int stars = Integer.parseInt(data.getStar()) / 100;
                                // Integer division truncates, so "499" gives 4. Values above 500
                                // would give more than five stars, for example "620" gives 6, so
                                // the count is capped at 5.
                                if (stars > 5) {
                                    stars = 5;
                                }
                                star.setStar(stars);
                                // The tip shows only when the list is empty; with one or more
                                // reviews it is hidden.
                                tvTip.setVisibility(data.getReviewList().size() > 0 ? View.GONE : View.VISIBLE);
                                adapter.setList(data.getReviewList());
                                // The body stays hidden until the first successful load, so a
                                // half-filled page is never shown.
                                llBody.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.showShort(FabuInfoActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Also ends the refresh on a network failure, so the spinner does not
                        // hang.
                        refreshLayout.finishRefresh();
                        Log.e("fabuinfo", "onfail: " + response.getException());
                    }
                });
    }
}
