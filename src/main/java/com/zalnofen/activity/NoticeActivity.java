/*
 * Lists the user's notices ten at a time: pull-to-refresh reloads the first page and load-more
 * fetches the next one. Both gestures only adjust the start offset and call getinfo. Its callback
 * ends both indicators and, depending on that offset, either replaces or appends rows. A server
 * error code or a failed request rolls the offset back so the same page can be asked for again.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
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
import com.zalnofen.adapter.NoticeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.NoticeBean;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rv;
    private NoticeAdapter adapter;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
      /**
       * This is the offset sent as "start". Refresh resets it to 0 and each load-more adds 10,
       * matching the fixed "limit" of 10; a failed load-more takes its 10 back.
       */
      private  int start=0;
    @Override
    public int getLayout() {
        return R.layout.activity_notice;
    }
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }
    @Override
    public void initView() {
        adapter = new NoticeAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // The first page is requested before the listeners are attached, with start still 0.
        getinfo();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
               // Resetting the offset first makes the callback replace the list rather than append
               // to it.
               start=0;
                getinfo();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset moves before the request is sent, so the callback sees the new value;
                // from start 20 this asks for rows 30 to 39.
                start+=10;
                getinfo();
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /**
     * Sends token, start and limit as string form parameters. start is read when the request is
     * built and read again in the callback to choose between replacing and appending.
     */
    public void getinfo() {
        OkGo.<String>post(UrlConst.notice)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", "") )
                .params("start",start+"" )
                .params("limit","10" )
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("notice", "onSuccess: "+response.body());

                        // If refreshLayout is null, the whole response is dropped, including the
                        // parsing, and the indicators are not touched.
                        if (refreshLayout!=null){
                            // Both indicators are finished whichever gesture started the request,
                            // since the callback does not know which one it was.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            try {
                                JSONObject jsonObject=new JSONObject(response.body());
                                int code=jsonObject.getInt("code");
                                if (code==200){
                              
                                    NoticeBean noticeBean= new Gson().fromJson(response.body(), NoticeBean.class);
                                    // A first page replaces the list; an empty one also shows
                                    // the "nothing" image. Later pages are appended.
                                    if (noticeBean.getData().size() == 0&&start==0) {
                                        ivShow.setImageResource(R.mipmap.nothing);
                                        ivShow.setVisibility(View.VISIBLE);
                                        adapter.setList(noticeBean.getData());
                                    } else if (start == 0) {
                                        adapter.setList(noticeBean.getData());
                                    } else {
                                        adapter.append(noticeBean.getData());
                                    }
                                }else {
                                    // A load-more from 20 sets start to 30; if the reply's code is
                                    // not 200, start goes back to 20, so the next load-more asks
                                    // for 30 again instead of skipping a page. At start 0 nothing
                                    // is subtracted.
                                    if (start > 0) start -= 10;
                                    Toast.makeText(NoticeActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                            }
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("notice", "onfail: "+response.getException() );
                        // Same rollback as for a reply whose code is not 200; it runs even when
                        // the view is gone.
                        if (start > 0) start -= 10;
                        if (refreshLayout!=null){
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });
    }
}
