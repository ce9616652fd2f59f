/*
 * Shows one user's album of circle posts in a pull-to-refresh list, ten per page, for the user id
 * passed in the Intent extra "id". initView sets up the list and calls getcicle for the first
 * page. Pulling down resets start to 0 and reloads; reaching the end adds 10 to start and appends.
 * Each reply, after the token check, replaces or extends the adapter's list and stores the time of
 * the page's last item under "lasttime", which onDestroy clears. A CheckTokenMessage from EventBus
 * sets tokenRetried and repeats the current request.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.CircleXiangCeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.SingleCircleBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleXiangceActivity extends BaseActivity {


    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Album owner's user id. When it equals the stored userid the header comes from local
     * preferences; otherwise it comes from each reply's extras.
     */
    String id;
    CircleXiangCeAdapter adapter;
    /**
     * High loading priority, with default_pic shown while loading and on failure; used for the
     * avatar.
     */
    RequestOptions options;

    private MProgressDialog mMProgressDialog;

    /**
     * Must run before getcicle shows the dialog; initView calls it first. Closing the dialog
     * clears every pending callback on mHandler.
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

    @BindView(R.id.top_view)
    View topView;

    @Override
    public int getLayout() {
        return R.layout.activity_circle_xiangce;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }


    private Handler mHandler = new Handler();


    @Override
    protected void onDestroy() {
        // "lasttime" is cleared on leaving, so the value saved for this album does not outlive the
        // screen. EventBus is unregistered before super.onDestroy.
        PreferenceUtil.setPrefString(this, "lasttime", "");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void initView() {
        configDialogDefault();
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.centerCrop();
        // Reused for every avatar load, both from preferences and from replies.
        options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic)
                .placeholder(R.mipmap.default_pic);


        rv.setLayoutManager(new LinearLayoutManager(this));

        adapter = new CircleXiangCeAdapter(this);
        rv.setAdapter(adapter);
        // The list scrolls together with its parent rather than on its own.
        rv.setNestedScrollingEnabled(false);
        // The Intent has to carry "id", because equals is called on it directly below.
        id = getIntent().getStringExtra("id");
        // For the signed-in user's own album, the header is filled at once from stored values
        // instead of waiting for the reply.
        if (id.equals(PreferenceUtil.getPrefString(this, "userid", ""))) {
            tvName.setText(PreferenceUtil.getPrefString(this, "username", ""));
            Glide.with(this).load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(this, "avatar", "")).apply(options).into(ivUser);
        }
        //查询数据，获取相册数据
        getcicle();

        // Load-more fires by itself when the list reaches its end, not only on a pull-up.
        refreshLayout.setEnableAutoLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to offset 0, so onSuccess replaces the list instead of appending to it.
                start = 0;
                getcicle();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The step of 10 matches the limit sent. The third page uses start = 20. The
                // offset is advanced before the request, and a failed request takes it back.
                start = start + 10;
                getcicle();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenRetried = true;
        getcicle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register as a subscriber
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered in onStart and removed in onDestroy; the check avoids registering twice
            // when onStart runs again.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // Finishing triggers onDestroy, which clears "lasttime".
                finish();
                break;
        }
    }

    /**
     * Offset of the page being asked for, a multiple of 10: 0 for the first page, 10 for the
     * second.
     */
    private int start = 0;
    /**
     * True until the first reply or failure; only that first load shows and dismisses the dialog.
     */
    private boolean isfirst = true;

    //获取相册列表
    boolean tokenRetried = false;

    public void getcicle() {
        // Shown only for the first load, and not when the call comes from a token retry.
        if (!tokenRetried & isfirst) {
            mMProgressDialog.show("加载中");
        }
        // For the second page the body carries token, auser_id set to id, start "10" and limit
        // "10".
        OkGo.<String>post(UrlConst.CircleSingle)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("auser_id", id)
                .params("start", "" + start)
                .params("limit", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }
                        // A null refreshLayout stops the handler before any view is touched.
                        if (refreshLayout == null) {
                            return;
                        }
                        // Both are finished because the same callback serves refresh and
                        // load-more, and only one of them is running.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        Log.e("getcicle", "onSuccess: " + response.body());

                        try {
                            JSONObject object = new JSONObject(response.body());
//                token检测
                            int checked = CheckTokenUtil.getmsg(object, CircleXiangceActivity.this);
                            if (checked == 2) {

                            } else {
                                if (object.getInt("code") == 200) {
                                    SingleCircleBean bean = new Gson().fromJson(response.body(), SingleCircleBean.class);
                                    // For another user's album, the header is refreshed from the
                                    // extras of every page.
                                    if (!id.equals(PreferenceUtil.getPrefString(CircleXiangceActivity.this, "userid", ""))) {
                                        tvName.setText(bean.getExtras().getUsername());
                                        Glide.with(CircleXiangceActivity.this).load(UrlConst.PICTURE_ADDRESS + bean.getExtras().getAvatar()).apply(options).into(ivUser);
                                    }
                                    // An empty page changes neither the list nor "lasttime".
                                    if (bean.getData().size() == 0) {
                                    } else {
                                        // Offset 0 replaces the list and stores "1" under
                                        // "isfirst"; later pages append and store "0".
                                        if (start == 0) {
//                            刷新时
                                            adapter.setList(bean.getData());
                                            PreferenceUtil.setPrefString(CircleXiangceActivity.this, "isfirst", "1");
                                        } else {
                                            adapter.append(bean.getData());
                                            PreferenceUtil.setPrefString(CircleXiangceActivity.this, "isfirst", "0");

                                        }
                                        // size is at least 1 here, because the empty page was handled
                                        // above. "lasttime" stores the time of the last item on
                                        // this page.
                                        int size = bean.getData().size();
//                    把获取到最后一个数据的time保存起来
                                        String time = "" + bean.getData().get(size - 1).getTime();
                                        LogUtil.e("TIME=" + time);
                                        PreferenceUtil.setPrefString(CircleXiangceActivity.this, "lasttime", time);

                                    }
                                } else {
                                    // For any other code the server's msg is shown and the list
                                    // stays as it was.
                                    Toast.makeText(CircleXiangceActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The dialog is closed on failure too, so it is never left open after the
                        // first request.
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }
                        // Never drops below 0, so a failed first load or refresh leaves start at
                        // 0.
                        if (start > 0) {
                            start = start - 10;
                        }
                        if (refreshLayout == null) {
                            return;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        // Both loaders stop, and the user is told the network failed.
                        ToastUtil.showShort(CircleXiangceActivity.this, "网络连接异常，请稍后重试");
                        Log.e("getcicle", "onfail: " + response.getException());
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind resolves each @BindView id in the current content view, so the layout
        // has to be in place by then.
        super.onCreate(savedInstanceState);
        //注入控件,传入当前activity,使得注入的控件必须在布局中存在
        ButterKnife.bind(this);
    }
}
