package com.zalnofen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.MyWupinAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MyGoodsBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items I bought, from Mygoods 10 at a time, with pull-to-refresh and load-more. The first
 * page is reloaded on every onResume, so a row's state is fresh after paying, cancelling or asking
 * a refund on another screen.
 */
public class MyWupinActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private MyWupinAdapter adapter;
    /** The offset sent as "start": 0 on refresh, +10 on each load-more. */
    private int start = 0;

    @Override
    public int getLayout() {
        return R.layout.activity_my_wupin;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("我的物品");
        adapter = new MyWupinAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                start = 0;
                getList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                start += 10;
                getList();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        start = 0;
        getList();
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    public void getList() {
        OkGo.<String>post(UrlConst.Mygoods)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("start", start + "")
                .params("limit", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (CheckTokenUtil.getmsg(jsonObject, MyWupinActivity.this) == 2) {
                                return;
                            }
                            if (jsonObject.getInt("code") == 200) {
                                List<MyGoodsBean.DataBean> data = new Gson().fromJson(response.body(), MyGoodsBean.class).getData();
                                if (start == 0) {
                                    ivShow.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
                                    adapter.setList(data);
                                } else {
                                    adapter.append(data);
                                }
                            } else {
                                ToastUtil.showShort(MyWupinActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        Log.e("mywupin", "onfail: " + response.getException());
                    }
                });
    }
}
