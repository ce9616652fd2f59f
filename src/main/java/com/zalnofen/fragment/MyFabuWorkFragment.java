/*
 * Shows the user's own published entries of request type "1" as a paged list with pull-to-refresh
 * and load-more. Each page is fetched by getWorkList, which posts the token, the type and the
 * shared offset start with a page size of 10. Refresh sets start to 0 and load-more adds 10 before
 * calling it. The callback replaces the adapter's list when start is 0 and appends otherwise, and
 * it sets ivShow to an empty-list image, a network-error image or hidden. isWifi records whether
 * the last request succeeded, and tapping ivShow retries from the first page only after a failure.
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
import com.zalnofen.adapter.MyfabuWorkAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.WorkBean;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFabuWorkFragment extends Fragment {
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    Unbinder unbinder;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    private MyfabuWorkAdapter adapter;


    /**
     * Row offset of the page to request; 0 means the first page. Each load-more advances it by the
     * page size 10, so after two load-mores the request sends start=20.
     */
    private int start;
    /**
     * Set true by any successful reply and false by any error; onViewClicked only reloads while it
     * is false.
     */
    private boolean isWifi = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfabu, container, false);
        // The bound views stay valid until unbinder.unbind() in onDestroyView. Callbacks arriving
        // later see them as null, which is why the callbacks check them before use.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request goes out before init creates the adapter. Its callback runs later on the
        // main thread, after init has returned, so the adapter exists by then.
        getWorkList();
        init();
    }

    private void init() {

        adapter = new MyfabuWorkAdapter(getContext());
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(adapter);
        // Nested scrolling is turned off on the list, leaving scroll and pull gestures to the
        // surrounding refresh layout.
        rv.setNestedScrollingEnabled(false);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over at offset 0, so the reply replaces the whole list instead of
                // appending to it.
                start = 0;
                getWorkList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more moves to the next page of 10; onError moves the offset back if this
                // request fails.
                start = start + 10;
                getWorkList();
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


    public void getWorkList() {
        OkGo.<String>post(UrlConst.Myrelease)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""))
                .params("type", "1")
                .params("start", String.valueOf(start))
                .params("limit", 10)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                       isWifi = true;
                        // Both the refresh and the load-more indicators are stopped, whichever one
                        // started this request.
                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();
                            refreshLayout.finishRefresh();
                        }
                        // After onDestroyView the bound views are null, so a late reply stops here
                        // without touching the list.
                        if (ivShow == null) return;

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Gson gson = new Gson();
                                WorkBean workBean = gson.fromJson(response.body(), WorkBean.class);
                                // The empty image appears only when the first page comes back
                                // empty. An empty later page hides the image and appends nothing;
                                // for example, start=10 with zero rows leaves the 10 listed rows
                                // on screen.
                                if (workBean.getData().size() == 0 && start == 0) {
                                    ivShow.setImageResource(R.mipmap.nothing);
                                    ivShow.setVisibility(View.VISIBLE);
                                } else {
                                    ivShow.setVisibility(View.GONE);
                                }
                                // Offset 0 means a fresh load, so the list is replaced; any other
                                // offset adds the page below the rows already shown.
                                if (start == 0) {
                                    adapter.setList(workBean.getData());
                                } else {
                                    adapter.append(workBean.getData());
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
                            // For example, a failed load-more at start=20 drops back to 10. The
                            // start>0 test keeps a failed refresh at 0 instead of going negative.
                            start = start - 10;
                        }
                        if (ivShow == null) return;
                        // The error image is shown even while earlier rows are still listed.
                        ivShow.setVisibility(View.VISIBLE);
                        ivShow.setImageResource(R.mipmap.nothing_wifi);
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
        // A tap only retries after the last request failed; with an empty but successful list, the
        // tap does nothing. The retry restarts at offset 0.
        if(!isWifi){
            start =0;
            getWorkList();
        }
    }
}
