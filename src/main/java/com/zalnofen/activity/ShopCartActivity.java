/*
 * The cart screen keeps ShopCartAdapter as its only store of rows. getCartList refills it on each
 * onResume and after a token refresh, and a delete event removes one row once CartDel succeeds.
 * Each of these changes re-expands all groups and recomputes the total, and check toggles reported
 * by the adapter update the total as well. Settling copies the checked rows into a ShopEntity
 * posted sticky on EventBus before the confirm screen starts. EventBus and the local receiver are
 * registered in initView and released in onDestroy.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.ShopCartAdapter;
import com.zalnofen.constant.Action;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CartListBean;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.DeleteCartMessage;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shopping cart (CartList), a group a shop, reloaded on every onResume. The checked rows are
 * totalled and 结算 hands them, as a sticky ShopEntity, to CartConfirmOrderActivity with the
 * balance (extra "Ybi"). The local broadcast "cartfinish" closes it.
 */
public class ShopCartActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.expandableListView)
    ExpandableListView expandableListView;
    @BindView(R.id.tv_total)
    TextView tvTotal;

    private ShopCartAdapter adapter;
    /**
     * The balance from extra Ybi is kept as received and passed unchanged to the confirm screen.
     */
    private String yMoney;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;

    @Override
    public int getLayout() {
        return R.layout.activity_shop_cart;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("购物车");
        yMoney = getIntent().getStringExtra("Ybi");
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        adapter = new ShopCartAdapter(this);
        // The adapter calls back on each check toggle, so the total label follows the selection.
        adapter.setCheckListener(new ShopCartAdapter.CheckListener() {
            @Override
            public void onChange() {
                showTotal();
            }
        });
        expandableListView.setAdapter(adapter);
        // The groups stay open: a tap on a shop does nothing.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localReceiver = new LocalReceiver();
        // Unregistered in onDestroy.
        localBroadcastManager.registerReceiver(localReceiver, new IntentFilter(Action.cartfinish));
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // rows ordered meanwhile are gone from the cart
        getCartList();
    }

    @Override
    protected void onDestroy() {
        // Mirrors the guarded registration in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Relies on initView having set both fields; the manager and receiver are the same ones
        // registered there.
        localBroadcastManager.unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    @OnClick({R.id.title_back, R.id.tv_settle})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_settle:
                settle();
                break;
        }
    }

    /** The checked rows as the order's lines; a line's id is its cart id. */
    private void settle() {
        // Only checked rows are settled; with none checked a prompt is shown and nothing is
        // posted.
        List<CartListBean.DataBean.ListBean> rows = adapter.getChecked();
        if (rows.size() == 0) {
            ToastUtil.showShort(this, "请选择商品");
            return;
        }
        ShopEntity shopEntity = new ShopEntity();
        List<ShopEntity.DataBean> dataBeen = new ArrayList<>();
        shopEntity.setData(dataBeen);
        BigDecimal total = BigDecimal.ZERO;
        for (CartListBean.DataBean.ListBean row : rows) {
            ShopEntity.DataBean dataBean = new ShopEntity.DataBean();
            // Cart rows carry no colour, so an empty string is set; the attribute title goes into
            // content instead.
            dataBean.setColor("");
            dataBean.setName(row.getTitle());
            dataBean.setNum(row.getNum());
            dataBean.setMoney(row.getAmount());
            dataBean.setPic(row.getCover());
            dataBean.setContent(row.getAttrTitle());
            dataBean.setId(row.getId());
            dataBean.setAttr_id(row.getAttrId());
            dataBeen.add(dataBean);
            // Summed with BigDecimal built from the string fields, so there is no binary rounding:
            // amount "19.90" with num "3" adds 59.70. A non-numeric string throws
            // NumberFormatException here.
            total = total.add(new BigDecimal(row.getAmount()).multiply(new BigDecimal(row.getNum())));
        }
        // String.valueOf keeps the BigDecimal's scale, so the example total reads "59.70", not
        // "59.7".
        shopEntity.setTotalMoney(String.valueOf(total));
        // Sticky, so CartConfirmOrderActivity can still receive it when it subscribes after this
        // post.
        EventBus.getDefault().postSticky(shopEntity);
        Intent intent = new Intent(this, CartConfirmOrderActivity.class);
        intent.putExtra("tag", "0");
        intent.putExtra("Ybi", yMoney);
        startActivity(intent);
    }

    /** "合计: ¥x.xx" of the checked rows, unit price times quantity. */
    private void showTotal() {
        double total = 0;
        for (CartListBean.DataBean.ListBean row : adapter.getChecked()) {
            // Same product as settle but in double, which is rounded only for display: 19.9 × 3 is
            // slightly under 59.7, and %.2f still shows "59.70".
            total += Double.parseDouble(row.getAmount()) * Integer.parseInt(row.getNum());
        }
        tvTotal.setText("合计: ¥" + String.format("%.2f", total));
    }

    private void expandAll() {
        // Expands every group after each list change, so all rows stay visible.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    public void getCartList() {
        OkGo.<String>post(UrlConst.CartList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2 this reply is dropped without
                            // touching the list; the CheckTokenMessage subscriber below reloads
                            // the cart on that event.
                            if (CheckTokenUtil.getmsg(jsonObject, ShopCartActivity.this) == 2) {
                                return;
                            }
                            if (jsonObject.getInt("code") == 200) {
                                // The whole list is replaced, then groups are re-expanded and the
                                // total is recomputed from the new rows, since earlier checked
                                // rows may be gone.
                                adapter.setList(new Gson().fromJson(response.body(), CartListBean.class).getData());
                                expandAll();
                                showTotal();
                            } else {
                                ToastUtil.showShort(ShopCartActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("cartlist", "onfail: " + response.getException());
                    }
                });
    }

    /** After a token refresh the cart is asked again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        getCartList();
    }

    /** A row's delete: CartDel, then the row (and an emptied shop) leaves the list. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final DeleteCartMessage event) {
        // Events with any code other than 200 are ignored before any request is made.
        if (event.getCode() != 200) {
            return;
        }
        OkGo.<String>post(UrlConst.CartDel)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("cart_id", event.getCart_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (CheckTokenUtil.getmsg(jsonObject, ShopCartActivity.this) == 2) {
                                return;
                            }
                            // The server msg is toasted whether or not the delete succeeded.
                            ToastUtil.showShort(ShopCartActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                // The positions are the ones carried by the event when delete was
                                // tapped; the cart is not reloaded, so they must still match the
                                // adapter's rows when CartDel returns.
                                adapter.remove(event.getGroubPosition(), event.getChildPosition());
                                expandAll();
                                showTotal();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures are only logged, and the row stays in the list.
                        Log.e("cartdel", "onfail: " + response.getException());
                    }
                });
    }

    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the cart's order could not be paid and the order list is open instead
            finish();
        }
    }
}
