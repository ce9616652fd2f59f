/*
 * Supplies PagedListActivity with the title, the Mywork url and the log tag, creates the adapter,
 * and parses each page into it. The first page loads once, in initView, after the base class has
 * set up the list.
 */
package com.zalnofen.activity;

import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalnofen.adapter.MyWorkAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MyWorkBean;

import java.util.List;

/**
 * The works I applied for, as a worker, from Mywork 10 at a time, with pull-to-refresh and
 * load-more.
 */
public class MyWorkActivity extends PagedListActivity {

    private MyWorkAdapter adapter;

    public MyWorkActivity() {
        super("我的工作", UrlConst.Mywork, "mywork");
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return adapter = new MyWorkAdapter(this);
    }

    @Override
    public void initView() {
        super.initView();
        // Must come after super.initView, because the reply handler uses the adapter and refresh
        // layout that the base class sets up there.
        getList();
    }

    @Override
    protected int show(String body) {
        // start still holds the offset of this request: 0 replaces the rows, anything else
        // appends. The returned count lets the base class show or hide the empty image.
        List<MyWorkBean.DataBean> data = new Gson().fromJson(body, MyWorkBean.class).getData();
        if (start == 0) {
            adapter.setList(data);
        } else {
            adapter.append(data);
        }
        return data.size();
    }
}
