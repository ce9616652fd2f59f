/*
 * Subclasses pass the title, endpoint and log tag to the constructor and build the adapter.
 * initView wires that adapter and the two gestures, which move start and call getList. getList
 * posts token, start and limit 10, stops both gesture indicators, and passes a code-200 body to
 * the subclass's show. The returned row count drives the empty image, but only for the first page.
 */
package com.zalnofen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled list of the user's rows from one endpoint, 10 at a time, with pull-to-refresh and
 * load-more; the empty image shows when the first page has no rows. Subclasses give the adapter,
 * put a page's rows in it, and say when the list first loads.
 */
public abstract class PagedListActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    /** The offset sent as "start": 0 on refresh, +10 on each load-more, and back when it fails. */
    protected int start = 0;
    /**
     * The title, url and logTag are fixed per subclass through the constructor; only start changes
     * at runtime.
     */
    private final String title;
    private final String url;
    private final String logTag;

    protected PagedListActivity(String title, String url, String logTag) {
        this.title = title;
        this.url = url;
        this.logTag = logTag;
    }

    /**
     * Called once, from initView; the returned adapter is set on rv.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();

    /** Puts the rows of a code-200 reply in the adapter (replacing them when start is 0) and returns how many. */
    protected abstract int show(String body);

    @Override
    public int getLayout() {
        return R.layout.activity_paged_list;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText(title);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // A subclass that keeps the adapter in a field fills it inside createAdapter, before any
        // reply can reach show.
        rv.setAdapter(createAdapter());
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh resets the offset, so the reply replaces the rows instead of adding to
                // them.
                start = 0;
                getList();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Example: with start at 0, a load-more sends start 10 with limit 10 for the next
                // ten rows; the one after sends 20.
                start += 10;
                getList();
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Sends the value start has when the call is made; the reply handlers read start again when
     * the answer arrives.
     */
    public void getList() {
        OkGo.<String>post(url)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("start", start + "")
                .params("limit", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both indicators are stopped on every reply, because either gesture, or
                        // neither, may have started this request.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (CheckTokenUtil.getmsg(jsonObject, PagedListActivity.this) == 2) {
                                return;
                            }
                            if (jsonObject.getInt("code") == 200) {
                                int rows = show(response.body());
                                // Only the first page decides the empty image: 0 rows shows it and
                                // 3 rows hides it. A load-more that returns nothing leaves it as
                                // it was.
                                if (start == 0) {
                                    ivShow.setVisibility(rows == 0 ? View.VISIBLE : View.GONE);
                                }
                            } else {
                                ToastUtil.showShort(PagedListActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed load-more asks for the same page next time.
                        if (start > 0) {
                            // The guard keeps start at 0 when a refresh fails. For example, a
                            // failed load-more from 20 returns it to 10.
                            start -= 10;
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        Log.e(logTag, "onfail: " + response.getException());
                    }
                });
    }
}
