/*
 * Shows a paged list of posts for one tab, picked by the "tag" argument, and reloads it whenever
 * the sort, distance, category or location changes. Every reload goes through getData, which
 * builds its request from the shared fields lng, lat, text, distance, categoryId, start and the
 * selected sort label. Pull-to-refresh and most filter changes reset start to 0 so the adapter
 * list is replaced, while load-more advances start by 10 so the next page is appended. EventBus
 * messages feed the location, category, search text and deletions into the same fields. getSort
 * loads the category list that the type popup shows.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalnofen.R;
import com.zalnofen.adapter.WorkAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.DistanceDialog;
import com.zalnofen.entity.DeleteMessage;
import com.zalnofen.entity.FaBuListBean;
import com.zalnofen.entity.FaBuSort;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.entity.SearchMessage;
import com.zalnofen.entity.SortMessage;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.view.TypeWindow;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortFragment extends Fragment {
    @BindView(R.id.iv_head)
    ImageView ivHead;
    @BindView(R.id.tv_zuixin)
    TextView tvZuixin;
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    @BindView(R.id.tv_fenlei)
    TextView tvFenlei;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    Unbinder unbinder;
    @BindView(R.id.tv_juli)
    TextView tvJuli;
    /**
     * Replaced by setList when start is 0 and extended by append for later pages, so the offset
     * and the list stay in step.
     */
    WorkAdapter adapter;
    /**
     * Index last picked in the TypeWindow; it is passed back when the popup opens again so it can
     * show the current choice.
     */
    int position = 0;
    @BindView(R.id.rlv)
    RelativeLayout rlv;
    private String lng;
    /**
     * Search radius in kilometres; getData sends it in metres, so the default 3 is sent as "3000".
     */
    private int distance = 3;
    private String lat;
    private FaBuSort faBuSort;
    /**
     * Sent as category_id; an empty id is the "全部" entry that getSort inserts at index 0.
     */
    private String categoryId;
    String tag;
    /**
     * Search text from SearchMessage; it is only used by the next getData and is cleared by
     * pull-to-refresh.
     */
    String text = "";
    /**
     * Makes sure only the first location event triggers an automatic refresh; later events just
     * update lng and lat.
     */
    private boolean isOne = true;
    /**
     * Paging offset; 0 means first page, and load-more steps it by the fixed limit of 10 (0, 10,
     * 20, ...).
     */
    private int start = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views, after which the
        // network callbacks see them as null.
        unbinder = ButterKnife.bind(this, view);
        return view;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }


    private void init() {
        // Needs a "tag" argument; without arguments getArguments() returns null and this throws.
        // The tag then picks the request types in getSort and getData.
        tag = getArguments().getString("tag");
        // init runs on every view creation, but unregistering only happens in onDestroy, so the
        // fragment can still be registered when its view is rebuilt; registering twice would
        // throw.
        boolean registered = EventBus.getDefault().isRegistered(this);
        if (!registered) {
            //加上判断
            EventBus.getDefault().register(this);
        }
        getSort();
        // Distance is the default sort, so getData sends sort=distance until another label is
        // selected.
        tvJuli.setSelected(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WorkAdapter(getContext(), tag);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                text = "";
                start = 0;
                // Starts from the first page, so the response replaces the adapter list instead of
                // adding to it.
                getData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Moves to the next page of 10; getData appends the result because start is no
                // longer 0.
                start = start + 10;
                getData();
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

    @OnClick({R.id.rl2, R.id.iv_head, R.id.tv_juli, R.id.tv_zuixin})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.iv_head:
                DistanceDialog distanceDialog = new DistanceDialog(getContext());
                String distanceText = tvDistance.getText().toString();
                // Drops the four-character "km以内" suffix written at the update below, so "3km以内"
                // passes "3" to the dialog.
                String distance = distanceText.substring(0, distanceText.length() - 4);
                distanceDialog.setDistance(distance);
                distanceDialog.show();
                WindowManager.LayoutParams distanceLp = distanceDialog.getWindow().getAttributes();
                distanceLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                distanceLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                distanceDialog.getWindow().setAttributes(distanceLp);
                distanceDialog.setListener(new StringListener() {
                    @Override
                    public void onClick(String content) {
                        // The dialog's content must be a plain integer string, or parseInt throws
                        // NumberFormatException.
                        ShortFragment.this.distance = Integer.parseInt(content);
                        start = 0;
                        getData();
                        tvDistance.setText(content + "km以内");
                    }
                });
                break;

            case R.id.rl2:
                if (faBuSort != null) {
                    // Resets the filter to the first entry, which getSort set to "全部" with an
                    // empty id, each time the popup is opened.
                    categoryId = faBuSort.getData().get(0).getId();
                    if (view != null) {
                        TypeWindow typeWindow = new TypeWindow(view, getContext(), position, faBuSort, tag);
                        typeWindow.setOnTitleOnClickLisener(new TypeWindow.OnTitleListener() {
                            @Override
                            public void onClick(int pos) {
                                position = pos;

                            }
                        });

                    }

                }
                break;

            case R.id.tv_juli:
                // Clicking the label already selected does nothing, which avoids a repeat request
                // for the same sort.
                if (!tvJuli.isSelected()) {
                    tvJuli.setSelected(true);
                    tvFenlei.setSelected(false);
                    tvZuixin.setSelected(false);
                    start = 0;
                    getData();
                }
                break;
            case R.id.tv_zuixin:
                if (!tvZuixin.isSelected()) {
                    Log.e("tag", "ss");
                    tvJuli.setSelected(false);
                    tvFenlei.setSelected(false);
                    tvZuixin.setSelected(true);
                    start = 0;
                    getData();
                }

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SortMessage event) {
        // Only reacts to messages for this fragment's own tab, since every instance is subscribed
        // to the same SortMessage.
        if (event.getCode() == 200 && event.getmTag().equals(tag)) {
            categoryId = event.getCategory_id();
            // An empty id means "all categories", so the label goes back to the generic "分类"
            // instead of a category title.
            if (categoryId.equals("")) {
                tvFenlei.setText("分类");
            } else {
                tvFenlei.setText(event.getTitle());
            }

            start = 0;
            getData();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteMessage event) {
        // Deletions only apply to the tab whose tag is "3"; the message index is passed straight
        // to the adapter.
        if (event.getCode() == 200 && tag.equals("3")) {
            adapter.remove(event.getmIndex());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchMessage event) {

        // Only stores the text; the list is not reloaded until some other action calls getData.
        text = event.getText();
    }

    /**
     * Sticky, so a location posted before this fragment registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LocationMessage event) {
        if (event.getCode() == 100) {
            lng = event.getLng();
            lat = event.getLat();

            if (isOne) {
                // autoRefresh fires the refresh listener, which resets start and calls getData
                // with the new coordinates.
                refreshLayout.autoRefresh();
                isOne = false;
            }


        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page each time the fragment resumes; lng and lat stay null until a
        // LocationMessage arrives.
        start = 0;
        getData();
    }

    public void getSort() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Tag "3" asks for category type "2" and every other tag for type "1".
        if (tag.equals("3")) {
            hashMap.put("type", "2");
        } else {
            hashMap.put("type", "1");
        }
        OkGo.<String>post(UrlConst.Sort).tag(this).params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 200) {
                        FaBuSort faBuSort = new Gson().fromJson(response.body(), FaBuSort.class);
                        FaBuSort.DataBean dataBean = new FaBuSort.DataBean();
                        dataBean.setTitle("全部");
                        dataBean.setId("");
                        // Putting "全部" with an empty id at index 0 gives the popup an "all" choice
                        // that clears the category filter.
                        faBuSort.getData().add(0, dataBean);
                        ShortFragment.this.faBuSort = faBuSort;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {


            }
        });
    }

    public void getData() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Tag "3" is sent as list type "4"; other tags are sent unchanged as the type.
        if (tag.equals("3")) {
            hashMap.put("type", "4");
        } else {
            hashMap.put("type", tag);
        }
        hashMap.put("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""));
        hashMap.put("lng", lng);
        hashMap.put("lat", lat);
        hashMap.put("text", text);
        hashMap.put("distance", String.valueOf(distance * 1000));
        // If neither sort label is selected, no sort parameter is sent at all.
        if (tvJuli.isSelected()) {
            hashMap.put("sort", "distance");
        } else if (tvZuixin.isSelected()) {
            hashMap.put("sort", "pay_time");
        }
        hashMap.put("category_id", categoryId);
        hashMap.put("start", String.valueOf(start));
        hashMap.put("limit", "10");

        OkGo.<String>post(UrlConst.Forum_List).tag(this).params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.e("home", "onSuccess: " + response.body());
                // The view may already be unbound when the reply arrives, so the refresh layout is
                // null-checked before the loading indicators are stopped.
                if (refreshLayout != null) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
                if (rlv == null) return;
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 200) {
                        FaBuListBean faBuListBean = new Gson().fromJson(response.body(), FaBuListBean.class);
                        // The empty view shows only when the first page is empty; an empty later
                        // page just means there is nothing more to append.
                        if (faBuListBean.getData().size() == 0 && start == 0) {
                            rlv.setVisibility(View.VISIBLE);
                        } else {
                            rlv.setVisibility(View.GONE);
                        }
                        if (start == 0) {
                            adapter.setList(faBuListBean.getData());
                        } else {
                            adapter.append(faBuListBean.getData());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("home", "onSuccess: " + response.body());
                if (refreshLayout != null) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            //加上判断
            EventBus.getDefault().unregister(this);
        }
    }
}
