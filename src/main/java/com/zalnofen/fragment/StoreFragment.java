/*
 * Builds the store home screen: a banner carousel above a two-column goods grid, inside a scroll
 * view whose toolbar fades in as the banner scrolls away. onViewCreated sets up the grid, sizes
 * the empty-state body, and starts the goods and banner requests, whose callbacks fill the adapter
 * and carousel. Banner taps are routed by each entry's type to a web page, shop or goods detail
 * screen. The cart button first checks for a stored login token, then fetches the balance and
 * passes it to the cart screen. Pull-to-refresh reloads only the goods list.
 */
package com.zalnofen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.GoodsDetailActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.activity.ShopActivity;
import com.zalnofen.activity.ShopCartActivity;
import com.zalnofen.activity.SortActivity;
import com.zalnofen.activity.SortContentActivity;
import com.zalnofen.activity.WebActivity;
import com.zalnofen.adapter.StoreAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.BannerEntity;
import com.zalnofen.entity.GoodsListEntity;
import com.zalnofen.util.DensityUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BGABanner.Delegate so the carousel reports taps to onBannerItemClick.
 */
public class StoreFragment extends BaseFragment implements BGABanner.Delegate {
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.iv_cart)
    ImageView ivCart;
    @BindView(R.id.contentBanner)
    BGABanner contentBanner;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    /**
     * Kept after getBanner so a tap position can be mapped back to its entry; the carousel URLs
     * are built in the same order.
     */
    private BannerEntity bannerEntity;
    private List<String> list;
    private RecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    private RequestOptions options;
    @BindView(R.id.rl_body)
    RelativeLayout rlBody;
    private int bodyHeight;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Scroll distance over which the toolbar fades from transparent to the theme color.
     */
    private int mImageHeight;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Set once the toolbar is fully opaque so the color is not applied again on every scroll step
     * past the banner.
     */
    private boolean isSet = false;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_store;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Uses the toolbar as the immersion bar's title bar.
        mImmersionBar.titleBar(toolbar).init();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        storeAdapter = new StoreAdapter(getActivity());
        recyclerView.setAdapter(storeAdapter);
        recyclerView.setNestedScrollingEnabled(false);
        // 加载图片
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .error(R.mipmap.banner)
                .centerCrop();
        // The empty-state area fills the screen less 238dp; for example a 1920px-high screen at
        // density 3 gives 1920 - 714 = 1206px.
        bodyHeight = DensityUtil.getScreenHeight(getContext()) - DensityUtil.dip2px(getContext(), 238);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlBody.getLayoutParams();
        lp.height = bodyHeight;
        rlBody.setLayoutParams(lp);
        getGoodsList();
        getBanner();
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) contentBanner.getLayoutParams();
        RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // Uses the heights set on the layout params, so a 400px banner under a 100px toolbar gives
        // 300px of fade distance.
        mImageHeight = bannerParams.height - titleBarParams.height;
        LogUtil.e("i ============================ " + mImageHeight);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            private int totalDy = 0;

            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                LogUtil.e("i1==" + scrollY);

                if (scrollY <= mImageHeight) {
                    // Maps the scroll into 0..1; with mImageHeight 300, scrollY 150 gives alpha
                    // 0.5, a half blend from fully transparent (0) to the theme color.
                    float alpha = (float) scrollY / mImageHeight;
                    LogUtil.e("i ============================ " + alpha);
                    toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(mActivity, R.color.theme_color), alpha));
                    // Cleared while the banner is still visible so scrolling past it again
                    // reapplies the full color.
                    isSet = false;
                } else {
                    LogUtil.e(" ============================ " + scrollY);
                    if (!isSet) {

                        toolbar.setBackgroundColor(ColorUtils.blendARGB(0, ContextCompat.getColor(mActivity, R.color.theme_color), 1));
                        isSet = true;
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Only the goods list is reloaded; the banner keeps its current data.
                getGoodsList();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @OnClick({R.id.iv_cart, R.id.iv_sort, R.id.iv_search})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_cart:
                // With no stored token the user is sent to login; otherwise getMoney fetches the
                // balance before the cart opens.
                if (TextUtils.isEmpty(PreferenceUtil.getPrefString(getContext(), "user_token", ""))) {
                    ToastUtil.showShort(getContext(), "请先登录");
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    getMoney();
                }

                break;
            case R.id.iv_sort:
                Intent intent = new Intent(getContext(), SortActivity.class);
                startActivity(intent);


                break;
            case R.id.iv_search:
                Intent searchIntent = new Intent(BaseApplication.context, SortContentActivity.class);
                searchIntent.putExtra("pid", "");
                searchIntent.putExtra("from_where", "2");
                // The application context is not an Activity, and Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseApplication.context.startActivity(searchIntent);
                break;
        }
    }


    public void getGoodsList() {

        // Sends no parameters; the reply replaces the whole grid rather than appending a page.
        OkGo.<String>post(UrlConst.GoodsList).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The refresh indicator is stopped before parsing so it ends even when the reply
                // cannot be parsed.
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 200) {
                        GoodsListEntity goodsListEntity = new Gson().fromJson(response.body(), GoodsListEntity.class);
                        storeAdapter.setList(goodsListEntity.getData());
                        // The empty-state body is shown only when the server returns no goods.
                        if (goodsListEntity.getData().size() == 0) {
                            rlBody.setVisibility(View.VISIBLE);
                        } else {
                            rlBody.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("getAddress", "onfail: " + response.getException());
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

            }

        });
    }


    @Override
    public void onBannerItemClick(BGABanner bgaBanner, View view, Object model, int position) {
        // position lines up with bannerEntity's data because setData builds the carousel list in
        // the same order.
        BannerEntity.DataBean dataBean = bannerEntity.getData().get(position);
        switch (dataBean.getType()) {
            // Type "0" does nothing, and types not listed here, such as "2", are ignored as well.
            case "0":

                break;

            case "1":
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("web_url", dataBean.getLink());
                startActivity(intent);
                break;
            case "3":
                Intent shopIntent = new Intent(getActivity(), ShopActivity.class);
                // For type "3" the link holds the merchant id rather than a URL.
                shopIntent.putExtra("merchants_id", dataBean.getLink());
                startActivity(shopIntent);

                break;
            case "4":
                BannerEntity.DataBean.ListBean goods = dataBean.getList();
                Intent goodsIntent = new Intent(getActivity(), GoodsDetailActivity.class);
                goodsIntent.putExtra("goods_id", dataBean.getLink());
                goodsIntent.putExtra("merchants_id", goods.getUserId());
                // For type "4" the link holds the goods id, and the first file of the attached
                // goods is used as the preview picture.
                goodsIntent.putExtra("goods_picture", goods.getFiles().get(0));
                goodsIntent.putExtra("goods_price", goods.getMinAmount());
                goodsIntent.putExtra("goods_name", goods.getTitle());
                startActivity(goodsIntent);
                break;

        }
    }

    public void getBanner() {
        OkGo.<String>post(UrlConst.Carousel).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 200) {
                        bannerEntity = new Gson().fromJson(response.body(), BannerEntity.class);
                        setData(bannerEntity.getData());
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("getAddress", "onfail: " + response.getException());
            }

        });
    }

    public void setData(List<BannerEntity.DataBean> imgs) {
        // Autoplay is turned on only when there is at least one image.
        contentBanner.setAutoPlayAble(imgs.size() > 0);
        list = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++) {
            // Each entry's content is a path that is joined to the picture base address to make a
            // full image URL.
            list.add(UrlConst.PICTURE_ADDRESS + imgs.get(i).getContent());
        }
        contentBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                Glide.with(getActivity()).load(model).apply(options).into(itemView);
            }
        });
        contentBanner.setData(list, null);
        // Set after setData so taps on the new items reach onBannerItemClick.
        contentBanner.setDelegate(this);
    }

    public void getMoney() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The stored login token is the only parameter; the cart button only calls this when that
        // token is not empty.
        hashMap.put("token", PreferenceUtil.getPrefString(getActivity(), "user_token", ""));
        OkGo.<String>post(UrlConst.Money).tag(this).params(hashMap).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e("money--onSuccess--" + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
                    int code = object.getInt("code");
                    if (code == 200) {
                        String yMoney;
                        // The balance is passed on as a string in the "Ybi" extra without being
                        // parsed.
                        yMoney = object.getString("data");
                        Intent intent = new Intent(getContext(), ShopCartActivity.class);
                        intent.putExtra("Ybi", yMoney);
                        startActivity(intent);
                    } else {
                        // Any code other than 200 shows the server's msg text instead of opening
                        // the cart.
                        ToastUtil.showShort(getActivity(), object.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Response<String> response) {
                Log.e("money", "onfail: " + response.getException());

            }
        });
    }
}
