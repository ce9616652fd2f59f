/*
 * Shows the user's team as a paged list with pull-to-refresh and load-more, headed by the stored
 * username, the stored avatar and the name returned as pname. The field start is the paging offset
 * shared by the listeners and getinfo. Refresh resets it to 0, load-more adds 10, and getinfo
 * sends it with a limit of 10. On success, a start of 0 replaces the list and sets the pname
 * label, while any larger start appends; on failure the offset is stepped back. A
 * CheckTokenMessage over EventBus triggers another load at the current offset.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.MyDevelopmentAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.MyTeamBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDevelopmentActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;

    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_shangji)
    TextView tvShangji;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    /**
     * Created in initView before the first getinfo, which fills it when the reply arrives.
     */
    MyDevelopmentAdapter adapter;
    RequestOptions avatarOptions;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Offset of the first row to request, moved in steps of 10 to match the limit sent in getinfo.
     * For example, after the first page, two load-mores ask for offsets 10 and then 20.
     */
    private int start = 0;


    @Override
    public int getLayout() {
        return R.layout.activity_my_development;
    }

    /**
     * 重写父类的方法实现自己的状态栏的相应设置
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }


    @Override
    public void initView() {
        tvName.setText(PreferenceUtil.getPrefString(this, "username", ""));
        RequestOptions options = new RequestOptions().centerCrop();
        // Glide loads the avatar with high priority and shows default_pic if the image cannot be
        // loaded.
        avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        // The avatar URL is PICTURE_ADDRESS followed by the path stored under "avatar".
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(this, "avatar", "")).apply(avatarOptions).into(ivUser);

        adapter = new MyDevelopmentAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);//多余滑动
        // The first page is fetched directly here while start is still 0, so the list and pname
        // label fill without a pull.
        getinfo();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 0 sends the reply down the setList branch, so the list is replaced
                // rather than extended.
                start = 0;
                getinfo();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset is advanced before the request, so getinfo already sends the next
                // page's offset.
                start += 10;
                getinfo();
            }
        });
    }

    boolean tokenChecked = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenChecked = true;
        // Reloads at the current offset. If start is above 0, the reply is appended rather than
        // treated as a first page.
        getinfo();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration happens in onStart, which can run several times; the check keeps EventBus
        // from rejecting a repeat register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    public void getinfo() {
        // Tagged with this activity, the request sends the stored token, start as a string and a
        // fixed limit of "10".
        OkGo.<String>post(UrlConst.myteam)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("start", start + "")
                .params("limit", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getinfo", "onSuccess: " + response.body());
                        // When refreshLayout is null, the reply is ignored completely, including
                        // the list update.
                        if (refreshLayout != null) {
                            // Both spinners are stopped whichever one started the request, because
                            // getinfo does not know whether a refresh or a load-more called it.
                            refreshLayout.finishRefresh();//传入false表示刷新失败
                            refreshLayout.finishLoadmore();//传入false表示加载失败
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (CheckTokenUtil.getmsg(object, MyDevelopmentActivity.this) != 2) {
                                    int code = object.getInt("code");
                                    if (code == 200) {
                                        MyTeamBean bean = new Gson().fromJson(response.body(), MyTeamBean.class);
                                        // Only the first page sets the pname label; later pages
                                        // only add rows.
                                        if (start == 0) {
                                            adapter.setList(bean.getData().getList());
                                            tvShangji.setText(bean.getData().getPname());
                                        } else {
                                            adapter.append(bean.getData().getList());
                                        }
                                    } else {
                                        Toast.makeText(MyDevelopmentActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getinfo", "onfail: " + response.getException());
                        if (refreshLayout != null) {
                            // A failed load-more steps start back, so the next load-more asks
                            // for the same page again.
                            if (start > 0) start -= 10;
                            refreshLayout.finishRefresh();//传入false表示刷新失败
                            refreshLayout.finishLoadmore();//传入false表示加载失败
                        }
                    }
                });
    }

}
