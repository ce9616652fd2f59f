/*
 * Loads the applicants for the work given by the fid extra and hands both the row list and the
 * reply's extras to the adapter, which also gets fid and y_money. onResume and every NumMessage
 * event call getList again. Each reply replaces the whole list, so there is no paging state. The
 * EventBus registration lives from initView until onDestroy.
 */
package com.zalnofen.activity;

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
import com.zalnofen.adapter.MyfabuworkckAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.LookBean;
import com.zalnofen.entity.NumMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The applicants of one of my works (extras fid, y_money) with the work's stage, from Seedelivery.
 * Reloaded each time the screen shows and when a worker is chosen (NumMessage).
 */
public class MyfabuworkckActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;

    /**
     * Created in initView with the extras; getList only swaps its contents.
     */
    private MyfabuworkckAdapter adapter;
    /**
     * Read once from the intent and sent as "fid" on every reload.
     */
    private String fid;

    @Override
    public int getLayout() {
        return R.layout.activity_myfabuworkck;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("投递列表");
        fid = getIntent().getStringExtra("fid");
        adapter = new MyfabuworkckAdapter(this, fid, getIntent().getStringExtra("y_money"));
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Registered here and unregistered in onDestroy; NumMessage events that arrive in between
        // trigger a reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first show, which is why initData is empty. Coming back from any
        // other screen reloads the list too.
        getList();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted the event, so the adapter
     * can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NumMessage event) {
        getList();
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    public void getList() {
        OkGo.<String>post(UrlConst.Seedelivery)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("fid", fid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2, the reply is not handled any
                            // further.
                            if (CheckTokenUtil.getmsg(jsonObject, MyfabuworkckActivity.this) == 2) {
                                return;
                            }
                            if (jsonObject.getInt("code") == 200) {
                                LookBean lookBean = new Gson().fromJson(response.body(), LookBean.class);
                                // setList replaces the rows with data and extras together, so the
                                // adapter's stage and rows come from the same reply.
                                adapter.setList(lookBean.getData(), lookBean.getExtras());
                            } else {
                                ToastUtil.showShort(MyfabuworkckActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure is only logged; the list keeps its previous contents.
                        Log.e("seedelivery", "onfail: " + response.getException());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, pairing the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
