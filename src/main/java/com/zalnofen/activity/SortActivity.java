/*
 * Lists the goods categories from GoodsCategory in a single-column list and opens
 * SortContentActivity for the tapped row. initView builds the adapter, wires the row click and
 * starts getSort. The response fills goodsSortEntity and the adapter, and the click listener later
 * reads the id at the same index from goodsSortEntity, so the adapter's rows and that list share
 * positions.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.StorePopTypeAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GoodsSortEntity;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The goods categories (GoodsCategory), one a row; a row opens that category's goods in
 * SortContentActivity.
 */
public class SortActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;

    private StorePopTypeAdapter adapter;
    /**
     * Last category response; its getData() order matches the adapter's rows, which is what lets a
     * row index select an id.
     */
    private GoodsSortEntity goodsSortEntity;

    @Override
    public int getLayout() {
        return R.layout.activity_sort;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("分类");
        // -1: no row is marked
        adapter = new StorePopTypeAdapter(this, -1);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        adapter.setsubClickListener(new StorePopTypeAdapter.SubClickListener() {
            @Override
            public void setSelect(int pos) {
                Intent intent = new Intent(SortActivity.this, SortContentActivity.class);
                intent.putExtra("pid", goodsSortEntity.getData().get(pos).getId());
                // from_where "1" marks an entry from the category list; SortContentActivity only
                // reacts to "2", which focuses its search box.
                intent.putExtra("from_where", "1");
                startActivity(intent);
            }
        });
        getSort();
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Posts with this activity as the OkGo tag. Code 200 parses the whole body again with Gson and
     * hands the list to the adapter; any other code shows the server's msg. A body that JSONObject
     * cannot parse, or that lacks code or msg, ends in the empty catch with nothing shown.
     */
    public void getSort() {
        OkGo.<String>post(UrlConst.GoodsCategory)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                goodsSortEntity = new Gson().fromJson(response.body(), GoodsSortEntity.class);
                                adapter.setList(goodsSortEntity.getData());
                            } else {
                                ToastUtil.showShort(SortActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport failures are only logged; the list stays as it was.
                        Log.e("sort", "onfail: " + response.getException());
                    }
                });
    }
}
