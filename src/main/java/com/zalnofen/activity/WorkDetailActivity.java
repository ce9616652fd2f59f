/*
 * Shows one posted job, fetched by its "fid" from the See_Forum endpoint, and lets the viewer
 * apply for it, dial or chat with the poster, or open the poster's profile. initView reads the
 * intent extras, sets which sections and buttons are visible, then starts getDetail, which
 * pull-to-refresh repeats. A successful getDetail fills mData and mobile, which the click handler
 * later reads for dialing and chat. When the stored "userid" equals the poster id, the apply, call
 * and chat buttons are greyed and tapping them does nothing. delivery posts an application with
 * the stored token behind a progress dialog.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.WupinPicAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuDetail;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailActivity extends BaseActivity {
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_qiye)
    TextView tvQiye;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_genxin)
    TextView tvGenxin;
    @BindView(R.id.tv_lianxi)
    TextView tvLianxi;
    @BindView(R.id.tv_liulan)
    TextView tvLiulan;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_gsname)
    TextView tvGsname;
    @BindView(R.id.tv_guimo)
    TextView tvGuimo;
    @BindView(R.id.tv_hangye)
    TextView tvHangye;
    @BindView(R.id.tv_gscontent)
    TextView tvGscontent;
    @BindView(R.id.rv_pic)
    RecyclerView rvPic;
    @BindView(R.id.tv_shenqin)
    TextView tvShenqin;
    @BindView(R.id.rl_body)
    RelativeLayout rlBody;
    @BindView(R.id.ll_changqi)
    LinearLayout llChangQi;
    @BindView(R.id.ll_gongsi_message)
    LinearLayout llGsMessage;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Job id from the "fid" extra, sent by both getDetail and delivery.
     */
    private String fid;
    /**
     * Layout mode from the "tag" extra; "1" selects the apply layout, any other value the
     * long-term layout.
     */
    private String tag;
    /**
     * Response data from the last code-200 getDetail; null until then, and the chat click reads
     * it.
     */
    private FaBuDetail.DataBean mData;
    private RequestOptions options;
    private WupinPicAdapter adapter;
    /**
     * Poster phone number copied from mData; null until a detail load succeeds, so an earlier dial
     * uses "tel:null".
     */
    private String mobile;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.ll_lianxi)
    LinearLayout llLianXi;
    /**
     * Poster's user id from the "id" extra; compared with the stored "userid" to detect the
     * viewer's own post.
     */
    private String user_id;
    private MProgressDialog mMProgressDialog;
    private Handler dialogHandler = new Handler();

    @Override
    public int getLayout() {
        return R.layout.activity_fabuwork_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
        new RequestOptions().centerCrop();
        // Avatar load options: high priority, falling back to default_pic when the image fails.
        options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic);
    }

    @Override
    public void initView() {
        fid = getIntent().getStringExtra("fid");
        tag = getIntent().getStringExtra("tag");
        user_id = getIntent().getStringExtra("id");
        configDialogDefault();

        // tag must be present, since equals on a null tag throws; "1" shows apply and hides
        // ll_changqi, anything else shows ll_changqi and hides both the company section and apply.
        if (tag.equals("1")) {
            tvShenqin.setVisibility(View.VISIBLE);
            llChangQi.setVisibility(View.GONE);
        } else {
            llChangQi.setVisibility(View.VISIBLE);
            llGsMessage.setVisibility(View.GONE);
            tvShenqin.setVisibility(View.GONE);
        }
        // Viewing one's own post only greys these buttons; the click handler skips their actions
        // on the same comparison.
        if (PreferenceUtil.getPrefString(this, "userid", "")
                .equals(user_id)) {
            tvShenqin.setBackgroundColor(Color.GRAY);
            llCall.setBackgroundColor(Color.GRAY);
            llLianXi.setBackgroundColor(Color.GRAY);
        }
        // work_visibility defaults to false; when true it hides apply even in tag "1" mode.
        boolean isVisibility = getIntent().
                getBooleanExtra("work_visibility", false);
        if (isVisibility) {
            tvShenqin.setVisibility(View.GONE);
        }
        // The request starts before adapter is assigned below; its success callback calls
        // adapter.setList, so adapter must be set before the response is handled.
        getDetail();
        rvPic.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new WupinPicAdapter(this);
        // Nested scrolling is off so the grid scrolls with the page rather than on its own.
        rvPic.setNestedScrollingEnabled(false);
        rvPic.setAdapter(adapter);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableAutoLoadmore(true);
        // Pulling down reloads the detail; getDetail's callbacks end the refresh on both success
        // and error.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDetail();
            }
        });
    }

    /**
     * Dismissing the dialog, including by a touch outside it, clears every pending callback and
     * message on dialogHandler.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        dialogHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.iv_user, R.id.tv_shenqin, R.id.ll_call, R.id.ll_lianxi})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            // Profile needs a login token; without one the user is sent to LoginActivity,
            // otherwise FabuInfoActivity gets the poster id with type "1". This button is not
            // blocked for one's own post.
            case R.id.iv_user:
                if (PreferenceUtil.getPrefString(this, "user_token", "").equals("")) {
                    ToastUtil.showShort(this, "请先登录");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, FabuInfoActivity.class);
                    intent.putExtra("id", user_id);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
                break;
            // Applying needs a login token and is ignored on one's own post.
            case R.id.tv_shenqin:
                if (PreferenceUtil.getPrefString(this, "user_token", "").equals("")) {
                    ToastUtil.showShort(this, "请先登录");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!PreferenceUtil.getPrefString(this, "userid", "")
                            .equals(user_id)) {
                        delivery();
                    }

                }

                break;
            // Dialing needs no login; it opens the dialer with the number rather than calling
            // directly.
            case R.id.ll_call:
                if (!PreferenceUtil.getPrefString(this, "userid", "")
                        .equals(user_id)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mobile);
                    intent.setData(data);
                    startActivity(intent);
                }


                break;
            // Chat needs a login token and is ignored on one's own post; it passes the poster id,
            // name and job id from mData, so it relies on a finished detail load.
            case R.id.ll_lianxi:
                if (PreferenceUtil.getPrefString(this, "user_token", "").equals("")) {
                    ToastUtil.showShort(this, "请先登录");
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (!PreferenceUtil.getPrefString(this, "userid", "")
                            .equals(user_id)) {
                        Intent intent = new Intent(WorkDetailActivity.this, ChatShopActivity.class);
                        intent.putExtra("aid", user_id);
                        intent.putExtra("aavatar", "");
                        intent.putExtra("aname", mData.getUsername());
                        intent.putExtra("goods_id", mData.getId());
                        intent.putExtra("type_style", "2");
                        startActivity(intent);
                    }

                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Posts fid tagged with this activity. Only a body whose "code" is 200 updates the views, so
     * another code leaves the page hidden or as last shown, and the refresh spinner is stopped
     * either way.
     */
    public void getDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        OkGo.<String>post(UrlConst.See_Forum).tag(this)
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        FaBuDetail fabuDetail = new Gson().fromJson(response.body(), FaBuDetail.class);
                        mData = fabuDetail.getData();
                        adapter.setList(fabuDetail.getData().getFiles());
                        tvName.setText(mData.getUsername());
                        Glide.with(WorkDetailActivity.this).load(UrlConst.PICTURE_ADDRESS + mData.getAvatar()).apply(options).into(ivUser);
                        // Server star is an integer string scaled by 100: "350" gives 3 after
                        // integer division, "720" gives 7 and is capped to 5. A non-integer string
                        // throws NumberFormatException, which the JSONException catch does not
                        // handle.
                        int stars = Integer.parseInt(mData.getStar());
                        stars = stars / 100;
                        if (stars > 5) {
                            stars = 5;
                        }
                        star.setStar(stars);
                        mobile = mData.getMobile();
                        tvTitle.setText(mData.getTitle());
                        tvQiye.setText(mData.getUserType());
                        tvPrice.setText(mData.getMoney());
                        tvGenxin.setText("更新: " + mData.getCreateTime());
                        tvLianxi.setText("申请: " + mData.getNum());
                        tvLiulan.setText("浏览: " + mData.getBrowseNumber());
                        tvAddress.setText(mData.getAddress());
                        tvContent.setText(mData.getContent());
                        // A "个人" user type hides the company block, but the shop-name check below
                        // runs after and re-shows it when shopName is non-empty.
                        if (mData.getUserType().equals("个人")) {
                            llGsMessage.setVisibility(View.GONE);
                        }
                        // A null shopName leaves the block as it was; an empty one hides it; any
                        // other value shows and fills it.
                        if (mData.getShopName() != null) {
                            if (mData.getShopName().equals("")) {
                                llGsMessage.setVisibility(View.GONE);
                            } else {
                                llGsMessage.setVisibility(View.VISIBLE);
                                tvGsname.setText(mData.getShopName());
                                tvGuimo.setText("规模: " + mData.getScale());
                                tvHangye.setText("行业: " + mData.getIndustry());
                                tvGscontent.setText(mData.getIntroduction());
                            }
                        }
                        // The body stays hidden until a code-200 response has filled it.
                        rlBody.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors only stop the refresh spinner; the page keeps its earlier contents.
            public void onError(Response<String> response) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

            }
        });

    }

    /**
     * Shows "申请中" while posting fid and the stored token to Delivery. On success the server's
     * "msg" is toasted for both code 200 and other codes; on error the dialog closes with no
     * message.
     */
    public void delivery() {
        mMProgressDialog.show("申请中");
        HashMap<String, String> params = new HashMap<>();
        params.put("fid", fid);
        params.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        OkGo.<String>post(UrlConst.Delivery).tag(this)
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                try {
                    JSONObject object = new JSONObject(response.body());
                    if (object.getInt("code") == 200) {
                        ToastUtil.showShort(WorkDetailActivity.this, object.getString("msg"));
                    } else {
                        ToastUtil.showShort(WorkDetailActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
