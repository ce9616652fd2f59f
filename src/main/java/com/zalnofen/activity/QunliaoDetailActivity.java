/*
 * Shows a group chat's details. On start it fetches the group info using the "id" extra and puts
 * the member count in the title. It then builds a five-column member grid, and the grid's adapter
 * and userRole depend on whether the stored "userid" matches the group owner's id. A local
 * "refreshqundetail" broadcast runs the fetch again, and from then on each successful fetch also
 * broadcasts the count as "refreshqunnum". The confirm button asks before leaving the group; on
 * success it broadcasts "chatqunfinish" and closes. The title-write and notice rows open
 * QunNameActivity and GonggaoActivity, passing the group id plus the name or role cached from the
 * last fetch.
 */
package com.zalnofen.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.QunliaoUserAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.GroupInfoBean;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QunliaoDetailActivity extends BaseActivity {
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.title_write)
    TextView titleWrite;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.rl_gg)
    RelativeLayout rlGg;
    @BindView(R.id.tv_gg)
    TextView tvGg;
    @BindView(R.id.btn_determine)
    Button btnDetermine;
    @BindView(R.id.top_view)
    View topView;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Group id from the launching intent; it is sent as group_id on every request and passed on to
     * both child screens.
     */
    String id;
    /**
     * Cached from the last successful fetch; until it equals "1", the rename screen is opened
     * without a "name" extra.
     */
    String is_edit;
    String name;
    /**
     * Member count as the server returned it; both the refresh broadcast and the leave broadcast
     * reuse it.
     */
    String num;
    /**
     * Becomes "1" on the first refresh broadcast and is never reset, so every later successful
     * fetch also announces the count.
     */
    String refreshed = "0";
    /**
     * Stays "1" until a fetch succeeds, so a notice screen opened before then is told the viewer
     * is a member.
     */
    String userRole = "1";//群管身份,2为圈主,1为用户

    @Override
    public int getLayout() {
        return R.layout.activity_qunliao_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        id = getIntent().getStringExtra("id");
        // The fetch is asynchronous, so the title, grid and cached fields stay empty until its
        // callback runs.
        getinfo();
        localBroadcastManager = LocalBroadcastManager.getInstance(QunliaoDetailActivity.this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("refreshqundetail");
        localReceiver = new LocalReceiver();
        // Registered here and removed in onDestroy, so refresh requests are only heard while this
        // screen exists.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.title_back, R.id.btn_determine, R.id.title_write, R.id.rl_gg})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_determine:
                // Leaving happens only from the positive button; the negative button just closes
                // the dialog.
                AlertDialog alert = new AlertDialog.Builder(QunliaoDetailActivity.this).create();
                alert.setMessage("确定退出群聊吗");
                alert.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutqun();
                    }
                });
                alert.show();
                break;
            case R.id.title_write:
                Intent intent = new Intent(QunliaoDetailActivity.this, QunNameActivity.class);
                intent.putExtra("id", id);
                // is_edit comes from the server, and only the value "1" passes the current name
                // along.
                if ("1".equals(is_edit)) {
                    intent.putExtra("name", name);
                }
                startActivity(intent);
                break;
            case R.id.rl_gg:
                Intent noticeIntent = new Intent(QunliaoDetailActivity.this, GonggaoActivity.class);
                // Tells the notice screen whether the viewer is the owner ("2") or a member ("1").
                noticeIntent.putExtra("tag", userRole);
                noticeIntent.putExtra("id", id);
                startActivity(noticeIntent);
                break;
        }
    }

    QunliaoUserAdapter qunliaoUserAdapter;

    public void getinfo() {
        // Posts the stored token and group id. On code 200 the whole body is parsed again with
        // Gson into GroupInfoBean. Any other code is ignored, a missing code or malformed body is
        // swallowed by the catch, and a network error is only logged, so the screen stays as it
        // was.
        OkGo.<String>post(UrlConst.getGroupInfo)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(QunliaoDetailActivity.this, "user_token", ""))
                .params("group_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getgroupinfo", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                GroupInfoBean groupInfoBean = new Gson().fromJson(response.body(), GroupInfoBean.class);
                                num = groupInfoBean.getExtras().getNum();
                                titleTitle.setText("群聊资讯" + "(" + groupInfoBean.getExtras().getNum() + ")");
                                is_edit = groupInfoBean.getExtras().getIs_edit();
                                name = groupInfoBean.getExtras().getTitle();
                                // 当前用户是群主时adapter传"1",否则传"0"
                                if ((groupInfoBean.getExtras().getUserId()+"").equals(PreferenceUtil.getPrefString(QunliaoDetailActivity.this, "userid", "")))
                                {
                                    qunliaoUserAdapter = new QunliaoUserAdapter(QunliaoDetailActivity.this, id, "1");
                                    userRole = "2";
                                } else {
                                    qunliaoUserAdapter = new QunliaoUserAdapter(QunliaoDetailActivity.this, id, "0");
                                    userRole = "1";
                                }
                                // A new layout manager and adapter are set on every successful
                                // fetch, so a refresh rebuilds the grid instead of updating the
                                // old adapter.
                                recyclerView.setLayoutManager(new GridLayoutManager(QunliaoDetailActivity.this, 5));
                                recyclerView.setAdapter(qunliaoUserAdapter);
                                recyclerView.setNestedScrollingEnabled(false);
                                qunliaoUserAdapter.setList(groupInfoBean.getData());

                                // True only after a refresh broadcast, so the first fetch when the
                                // screen opens does not announce the count.
                                if (refreshed.equals("1")) {
                                    Intent intent = new Intent("refreshqunnum");
                                    intent.putExtra("num", num);
                                    LocalBroadcastManager.getInstance(QunliaoDetailActivity.this).sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("getgroupinfo", "onfail: " + response.getException());
                    }
                });
    }

    public void logoutqun() {
        // Posts the leave request. On code 200 it shows the server message, tells other screens
        // through "chatqunfinish" with the last known count, and closes. Other codes only show the
        // message, and network errors are only logged; in both cases the screen stays open.
        OkGo.<String>post(UrlConst.groupOut)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(QunliaoDetailActivity.this, "user_token", ""))
                .params("group_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("logoutqun", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                Toast.makeText(QunliaoDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent("chatqunfinish");
                                intent.putExtra("num", num);
                                LocalBroadcastManager.getInstance(QunliaoDetailActivity.this).sendBroadcast(intent);

                                finish();
                            } else {
                                Toast.makeText(QunliaoDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("logoutqun", "onfail: " + response.getException());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView; without it the local broadcast manager would
        // keep a reference to the receiver after the activity is gone.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "refreshqundetail":
                    // getinfo only queues the request, and its callback runs later on the main
                    // thread, after refreshed is already "1", so this refresh does broadcast the
                    // new count.
                    getinfo();
                    refreshed = "1";
                    break;
            }
        }
    }
}
