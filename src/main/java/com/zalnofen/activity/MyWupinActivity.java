package com.zalnofen.activity;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalnofen.adapter.MyWupinAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MyGoodsBean;

import java.util.List;

/**
 * The items I bought, from Mygoods 10 at a time, with pull-to-refresh and load-more. The first
 * page is reloaded on every onResume, so a row's state is fresh after paying, cancelling or asking
 * a refund on another screen.
 */
public class MyWupinActivity extends PagedListActivity {

    private MyWupinAdapter adapter;

    public MyWupinActivity() {
        super("我的物品", UrlConst.Mygoods, "mywupin");
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return adapter = new MyWupinAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        start = 0;
        getList();
    }

    @Override
    protected int show(String body) {
        List<MyGoodsBean.DataBean> data = new Gson().fromJson(body, MyGoodsBean.class).getData();
        if (start == 0) {
            adapter.setList(data);
        } else {
            adapter.append(data);
        }
        return data.size();
    }
}
