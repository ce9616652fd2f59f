/*
 * Lets the user remove members from a chat group. On start it posts the group id and the stored
 * token to the group-info endpoint. It fills the adapter with every returned member except the
 * current user and shows the member count in the title. The adapter's selection listener keeps
 * `lists` and the title-bar delete action in step with the picked user ids. Tapping delete joins
 * those ids with commas into `joinedIds` and posts them to the removal endpoint. On code 200 it
 * sends the local "refreshqundetail" broadcast and closes.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.adapter.SelectFriendAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CityBean;
import com.zalnofen.entity.GroupInfoBean;
import com.zalnofen.listener.SelectFriendListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QunDelActivity extends BaseActivity {

    @BindView(R.id.title_more)
    TextView titleMore;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.top_view)
    View topView;
    /**
     * Group id taken from the "id" intent extra, sent as group_id by both getqun and delqun.
     */
    String id;
    private SelectFriendAdapter mAdapter;

    /**
     * Rows shown by the adapter; getqun only appends to this list and then hands it to the
     * adapter.
     */
    private List<CityBean> mDatas = new ArrayList<>();
    /**
     * Latest user ids picked in the adapter, read when delete is tapped.
     */
    ArrayList<String> lists = new ArrayList<>();
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();

    /**
     * Builds the progress dialog that delqun shows. A touch outside cancels it, and any dismissal
     * clears pending mHandler callbacks and messages.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);


                    }
                })
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_qundel;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        id=getIntent().getStringExtra("id");
        // The delete action starts unclickable; the listener turns it on once a member is picked.
        titleMore.setClickable(false);
        mAdapter = new SelectFriendAdapter(this, mDatas);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter);
        mAdapter.setListener(new SelectFriendListener() {
            @Override
            public void onClick(ArrayList<String> list) {
                // An empty selection greys the action and resets its label. `lists` is not touched
                // here, so it keeps the last non-empty picks, but the action can't be clicked in
                // this state.
                if (list.size() == 0) {
                    titleMore.setText("删除");
                    titleMore.setClickable(false);
                    titleMore.setTextColor(getResources().getColor(R.color.deep_gray));
                } else {
                    // With two members picked the label reads "删除(2)" in the theme colour.
                    titleMore.setText("删除(" + list.size() + ")");
                    titleMore.setClickable(true);
                    titleMore.setTextColor(getResources().getColor(R.color.theme_color));
                    for (int i = 0; i < list.size(); i++) {
                        LogUtil.e("=list" + i + list.get(i));
                    }
                    // Stores the list reference the listener received; no copy is made here.
                    lists = list;
                }

            }
        });
        // Called after the adapter is attached, so the response callback has an adapter to fill.
        getqun();
    }
    @Override
    protected void onResume() {
        super.onResume();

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
                // Joins the picks in order, so ["12","34","56"] becomes "12,34,56". With an empty
                // lists the loop leaves joinedIds as it was.
                for (int i = 0; i < lists.size(); i++) {
                    if (i == 0) {
                        joinedIds = lists.get(i);
                    } else {
                        joinedIds = joinedIds + "," + lists.get(i);
                    }
                }
                LogUtil.e("s=" + joinedIds);
                // delqun reads the `joinedIds` field built just above rather than taking a
                // parameter.
                delqun();
                break;
        }
    }

    /**
     * Runs the request asynchronously; the callback updates the title and the rows on success.
     */
    public void getqun() {
        OkGo.<String>post(UrlConst.getGroupInfo)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("group_id", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getqunren", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // Only code 200 is parsed into GroupInfoBean; any other code shows the
                            // server's msg as a toast.
                            if (jsonObject.getInt("code") == 200) {
                                GroupInfoBean groupInfoBean = new Gson().fromJson(response.body(), GroupInfoBean.class);
                                // The title count comes from the server's extras.num, not from the
                                // size of the filtered list.
                                titleTitle.setText("聊天成员(" + groupInfoBean.getExtras().getNum() + ")");
                                for (int i = 0; i < groupInfoBean.getData().size(); i++) {
                                // Skips the entry whose userId equals the stored "userid"
                                // preference, so the current user never appears as a removable
                                // row.
                                if (!groupInfoBean.getData().get(i).getUserId().equals(PreferenceUtil.getPrefString(QunDelActivity.this, "userid", ""))) {
                                CityBean cityBean = new CityBean();
                                cityBean.setCity(groupInfoBean.getData().get(i).getUsername());


                                cityBean.setAvatar(groupInfoBean.getData().get(i).getAvatar());
                                cityBean.setUserId(groupInfoBean.getData().get(i).getUserId());

                                mDatas.add(cityBean);

                                }
                                }
                                // Hands the filled list to the adapter and redraws the whole
                                // RecyclerView.
                                mAdapter.setDatas(mDatas);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(QunDelActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure is only logged; the list stays empty.
                        Log.e("getqunren", "onfail: " + response.getException());
                    }
                });

    }

    /**
     * Comma-joined ids of the picked members, sent as auser_id; it is null until the first delete
     * tap.
     */
    String joinedIds;

    public void delqun() {
        // Shown before the request and dismissed in both onSuccess and onError.
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.groupPasvOut)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("group_id", id)
                .params("auser_id", joinedIds)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("addqun", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                Toast.makeText(QunDelActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Listeners for "refreshqundetail" can reload the group details
                                // before this screen closes.
                                Intent intent=new Intent("refreshqundetail");
                                LocalBroadcastManager.getInstance(QunDelActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(QunDelActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("addqun", "onfail: " + response.getException());

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and @OnClick handlers to this activity's views.
        ButterKnife.bind(this);
    }
}
