/*
 * Shows income totals and a paged list of income records, with 10 rows per page tracked by the
 * start offset. A pull-to-refresh sets start to 0, so getinfo replaces the list and rewrites the
 * four summary labels. A load-more adds 10 to start, and getinfo appends the rows it gets back. A
 * failed load-more moves start back one page, so the same page is asked for again. A tap outside a
 * focused EditText also hides the soft keyboard.
 */
package com.zalnofen.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.MyProfitAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MyProfitBean;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.view.TixianWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfitActivity extends BaseActivity {

    /**
     * Offset of the page being requested, always a multiple of 10 to match the limit; 0 means
     * replace the list and totals, any other value means append.
     */
    private int start = 0;
    @BindView(R.id.rv)
    RecyclerView rv;
    MyProfitAdapter adapter;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_month)
    TextView tvMonth;
    @BindView(R.id.tv_week)
    TextView tvWeek;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @Override
    public int getLayout() {
        return R.layout.activity_my_profit;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {

        adapter = new MyProfitAdapter(MyProfitActivity.this);
        rv.setLayoutManager(new LinearLayoutManager(MyProfitActivity.this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
        // First load with start still 0, so it fills both the header totals and the list.
        getinfo();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据
                start=0;
                getinfo();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Each load-more asks for the next block, e.g. the second one sends start=20 with
                // limit=10.
                start=start+10;
                getinfo();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.title_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_more:
                new TixianWindow(view, this);
                break;
        }
    }

    /**
     * One request serves both refresh and load-more; what it does with the result depends on the
     * value of start when the response arrives.
     */
    public void getinfo(){
        OkGo.<String>post(UrlConst.myprofit)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("start",start+"")
                .params("limit","10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getinfo", "onSuccess: " + response.body());
                        // Both finish calls are made because the same callback ends whichever
                        // gesture started the request.
                        if (refreshLayout!=null){
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            try {
                                JSONObject root = new JSONObject(response.body());

                                int code = root.getInt("code");
                                if (code == 200) {
                                    MyProfitBean bean=new Gson().fromJson(response.body(), MyProfitBean.class);
                                    // Only the first page carries the summary figures; later pages
                                    // just add rows under the existing ones.
                                    if (start==0){
                                        adapter.setList(bean.getData().getList());
                                        tvAll.setText("总收入: "+bean.getData().getSum());
                                        tvMonth.setText(bean.getData().getBenyue()+"元");
                                        tvWeek.setText(bean.getData().getBenzhou()+"元");
                                        tvDay.setText(bean.getData().getBenri()+"元");
                                    }else{
                                        adapter.append(bean.getData().getList());
                                    }

                                } else {
                                    // A non-200 code shows the server's msg and keeps the current
                                    // rows.
                                    Toast.makeText(MyProfitActivity.this , root.getString("msg"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {

                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getinfo", "onfail: " + response.getException());
                        // After a failed load at start 20, start drops back to 10, so the next
                        // load-more requests 20 again; a failed first page leaves start at 0.
                        if (refreshLayout!=null){
                            // A failed load-more steps start back, so that page is asked for again.
                            if (start>0) start=start-10;
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                        }
                    }
                });

    }

    /**
     * On a finger-down, hides the keyboard when the focused view is an EditText and the touch
     * lands outside it, then dispatches as usual. Other actions go to the window first and fall
     * back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                }
            }
            // The down event is still dispatched after the keyboard is hidden, so the touched
            // control receives it.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch is outside its on-screen rectangle.
     * Because the comparisons are strict, a touch exactly on an edge counts as outside. For
     * example, a box at (0,100) sized 300x50 returns true for y=100 and false for y=120.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a view that is not an EditText never hides the keyboard.
        return false;
    }
}
