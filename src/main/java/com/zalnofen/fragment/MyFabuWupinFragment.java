/*
 * Lists the user's own published entries of request type "2", paging by 10 with pull-to-refresh
 * and load-more on a SmartRefreshLayout. getWuPinList posts the token, the type and the current
 * offset start. The refresh listener sets start to 0, and the load-more listener adds 10 before
 * calling it. A reply with code 200 is parsed into WuPinBean and either replaces the adapter's
 * rows (offset 0) or is appended to them, and ivShow then shows the empty image, the network-error
 * image, or is hidden. isWifi holds the outcome of the last request and gates the retry tap on
 * ivShow.
 */
package com.zalnofen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.MyfabuWupinAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.WuPinBean;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFabuWupinFragment extends Fragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    Unbinder unbinder;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    private MyfabuWupinAdapter adapter;

    /**
     * Offset sent as "start": 0 for the first page, then 10, 20 and so on as load-more pages are
     * requested.
     */
    private int start;
    /**
     * True after the latest reply succeeded and false after the latest error; it is read only by
     * onViewClicked.
     */
    private boolean isWifi = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfabu, container, false);
        // Views bound here are cleared by unbind() in onDestroyView, so the network callbacks test
        // them for null before use.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs first, so the adapter and listeners exist before the first page is requested.
        init();
        getWuPinList();
    }

    private void init() {
        adapter = new MyfabuWupinAdapter(getContext());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // Turning off nested scrolling leaves the pull and load-more gestures to the refresh
        // layout instead of the list.
        rv.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always returns to the first page, and the reply to that page replaces
                // the list.
                start = 0;
                getWuPinList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The next page begins 10 rows further on; onError undoes this step if the request
                // fails.
                start = start + 10;
                getWuPinList();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    public void getWuPinList() {
        OkGo.<String>post(UrlConst.Myrelease)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""))
                .params("type", "2")
                .params("start", String.valueOf(start))
                .params("limit", 10)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        isWifi = true;
                        // The indicators are stopped before parsing, so they stop even when the
                        // body is not valid JSON or the code is not 200.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                        }
                        try {
                            // A body that fails to parse, or has no integer "code", throws
                            // JSONException; the reply is then dropped and the list stays
                            // unchanged.
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            // A view destroyed meanwhile (ivShow unbound) takes no rows: a new
                            // view loads its own.
                            if (code == 200 && ivShow != null) {
                                Gson gson = new Gson();
                                WuPinBean wuPinBean = gson.fromJson(response.body(), WuPinBean.class);
                                // Only an empty first page shows the empty image. For example, a
                                // load-more at start=30 that returns no rows hides the image and
                                // keeps the 30 rows already shown.
                                if (wuPinBean.getData().size() == 0 && start == 0) {
                                    ivShow.setImageResource(R.mipmap.nothing);
                                    ivShow.setVisibility(View.VISIBLE);
                                } else {
                                    ivShow.setVisibility(View.GONE);
                                }
                                // The offset decides between replace and append: 0 replaces the
                                // list, and any larger value appends to it.
                                if (start == 0) {
                                    adapter.setList(wuPinBean.getData());
                                } else {
                                    adapter.append(wuPinBean.getData());
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        isWifi = false;
                        // A failed load-more asks for the same page next time.
                        if (start > 0) {
                            // For example, start=20 falls back to 10; a failure at 0 leaves the
                            // offset at 0.
                            start = start - 10;
                        }
                        // The network-error image shows even if rows are already listed, while
                        // the view is still there.
                        if (ivShow != null) {
                            ivShow.setVisibility(View.VISIBLE);
                            ivShow.setImageResource(R.mipmap.nothing_wifi);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                        }
                        Log.e("modifybeizhu", "onfail: " + response.getException());
                    }
                });
    }

    @OnClick(R.id.iv_show)
    public void onViewClicked() {
        // A tap only retries after a failed request. It restarts at offset 0, so the reply
        // replaces the list.
        if(!isWifi){
            start =0;
            getWuPinList();
        }
    }
}
