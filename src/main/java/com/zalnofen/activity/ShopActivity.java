/*
 * Shows one merchant's goods. initView reads the merchant id from the intent, attaches a
 * StoreAdapter in a two-column grid and then calls getList. Its reply fills the adapter. The list
 * is loaded once per creation and replaced only on a code-200 reply; other outcomes leave the grid
 * as it was.
 */
package com.zalnofen.activity;

import android.support.v7.widget.GridLayoutManager;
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
import com.zalnofen.adapter.StoreAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GoodsListEntity;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shop: the goods of the merchant in extra "merchants_id" (SingleMerchantList), in a 2-column grid.
 */
public class ShopActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;

    private StoreAdapter adapter;
    /**
     * Set in initView before getList runs; a missing extra leaves it null.
     */
    private String merchants_id;

    @Override
    public int getLayout() {
        return R.layout.activity_shop;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("店铺");
        merchants_id = getIntent().getStringExtra("merchants_id");
        adapter = new StoreAdapter(this);
        rv.setLayoutManager(new GridLayoutManager(this, 2));
        rv.setAdapter(adapter);
        // Called after the adapter is attached, so the reply always has a list to fill.
        getList();
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * No token is sent; the request carries only merchants_id, and it is tagged with the activity
     * for cancellation by tag.
     */
    public void getList() {
        OkGo.<String>post(UrlConst.SingleMerchantList)
                .tag(this)
                .params("merchants_id", merchants_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            // A body that is not JSON, or lacks code, is swallowed by the empty
                            // catch and the grid stays as it was.
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only code 200 replaces the adapter list, through a second Gson parse
                            // of the same body; any other code toasts the server msg.
                            if (jsonObject.getInt("code") == 200) {
                                adapter.setList(new Gson().fromJson(response.body(), GoodsListEntity.class).getData());
                            } else {
                                ToastUtil.showShort(ShopActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures are only logged under the tag shop; the user sees nothing.
                        Log.e("shop", "onfail: " + response.getException());
                    }
                });
    }
}
