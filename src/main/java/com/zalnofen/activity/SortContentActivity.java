/*
 * Shows the goods of one category, filtered by a search word, in a two-column grid, and lets the
 * user search again or switch category. Two requests share the fields: getList posts the current
 * pid and keyword to SingleMerchantList and refills the grid, while getSort loads the categories,
 * resolves pid to its index and title, and can open StoreTypeWindow, whose pick rewrites pid and
 * calls getList. Clicks and the window change pid or keyword first and then reload, so each list
 * request carries the latest values.
 */
package com.zalnofen.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.StoreAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GoodsListEntity;
import com.zalnofen.entity.GoodsSortEntity;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.StoreTypeWindow;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goods of a category (extra "pid", "" for all) matching the search word, in a 2-column grid
 * (SingleMerchantList). The category header opens StoreTypeWindow to pick another; from_where "2"
 * (the store's search button) puts the cursor in the search box.
 */
public class SortContentActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.rv)
    RecyclerView rv;

    private StoreAdapter adapter;
    private GoodsSortEntity goodsSortEntity;
    /**
     * Category id sent with every list request; set from the extra and replaced by a pick in the
     * window.
     */
    private String pid;
    /**
     * Search word, empty until the search button is pressed; sent with every list request.
     */
    private String keyword = "";
    /** The index of pid among the categories, -1 while it is "" or not yet known. */
    private int position = -1;

    @Override
    public int getLayout() {
        return R.layout.activity_sort_content;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("商品");
        pid = getIntent().getStringExtra("pid");
        // Only the value "2" focuses the search box and shows the keyboard; SortActivity passes
        // "1", so its entries start on the grid.
        if ("2".equals(getIntent().getStringExtra("from_where"))) {
            etSearch.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        adapter = new StoreAdapter(this);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(adapter);
        // The header shows the category's title once the categories are known.
        if (!"".equals(pid)) {
            getSort(false);
        }
        getList();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.tv_search, R.id.tv_type})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_search:
                // The word is trimmed, so "  shoes " is sent as "shoes" and a box of only spaces
                // becomes an empty word; pid is kept, so the search stays within the current
                // category.
                keyword = etSearch.getText().toString().trim();
                getList();
                break;
            case R.id.tv_type:
                // Each tap reloads the categories instead of reusing goodsSortEntity, so the
                // window lists the latest response.
                getSort(true);
                break;
        }
    }

    /**
     * Replaces the grid's list with the response's data on code 200 and otherwise shows the
     * server's msg; an unparseable body or a transport error leaves the grid unchanged, the error
     * only being logged.
     */
    public void getList() {
        OkGo.<String>post(UrlConst.SingleMerchantList)
                .tag(this)
                .params("pid", pid)
                .params("keyword", keyword)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                adapter.setList(new Gson().fromJson(response.body(), GoodsListEntity.class).getData());
                            } else {
                                ToastUtil.showShort(SortContentActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("sortcontent", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Loads the categories and finds pid among them (index and header title); with show it then
     * opens the drop-down, whose pick becomes the new pid and reloads the goods.
     */
    public void getSort(final boolean show) {
        OkGo.<String>post(UrlConst.GoodsCategory)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                goodsSortEntity = new Gson().fromJson(response.body(), GoodsSortEntity.class);
                                final List<GoodsSortEntity.DataBean> data = goodsSortEntity.getData();
                                // The loop does not stop at a match, so if two categories shared
                                // an id the later index and title would win; with no match
                                // position keeps its earlier value.
                                for (int i = 0; i < data.size(); i++) {
                                    if (data.get(i).getId().equals(pid)) {
                                        position = i;
                                        tvType.setText(data.get(i).getTitle());
                                    }
                                }
                                if (show) {
                                    // The window receives position as resolved above, still -1 if
                                    // pid has never matched.
                                    new StoreTypeWindow(tvType, SortContentActivity.this, position, goodsSortEntity)
                                            .setOnTitleOnClickLisener(new StoreTypeWindow.OnTitleListener() {
                                                @Override
                                                public void onClick(int pos) {
                                                    position = pos;
                                                    // data is the list from this same response, so pos
                                                    // indexes the rows the window was built from, even
                                                    // if a later getSort replaces goodsSortEntity.
                                                    pid = data.get(pos).getId();
                                                    tvType.setText(data.get(pos).getTitle());
                                                    // The keyword is left as it was, so a pick re-runs
                                                    // the current search in the new category.
                                                    getList();
                                                }
                                            });
                                }
                            } else {
                                ToastUtil.showShort(SortContentActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("sortcontent", "onfail: " + response.getException());
                    }
                });
    }
}
