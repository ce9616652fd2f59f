/*
 * Lists the user's friends in a RecyclerView with a letter index bar. Each friend from FriendList
 * becomes a CityBean whose city field holds the username, along with the avatar and user id.
 * mDatas is one list shared by CityAdapter, the SuspensionDecoration and the IndexBar, so
 * getfriend appends to it and then hands it to all three again. A local "delfriend" broadcast
 * clears the list and reloads it, and a CheckTokenMessage over EventBus calls getfriend as well.
 * initView must run before onDestroy, which unregisters the receiver that initView registers.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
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
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.zalnofen.R;
import com.zalnofen.adapter.CityAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.CityBean;
import com.zalnofen.entity.MyFriendBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendActivity extends BaseActivity {
    private static final String TAG = "zxt";
    private static final String INDEX_STRING_TOP = "↑";

    @BindView(R.id.top_view)
    View topView;
    /**
     * The list views are looked up by id in initView rather than bound through annotations.
     */
    private RecyclerView mRv;
    private CityAdapter mAdapter;
    private LinearLayoutManager mManager;
    private TextView mTvSideBarHint;
    private IndexBar mIndexBar;
    private SuspensionDecoration mDecoration;
    /**
     * Backing list for the adapter, the decoration and the index bar. Only getfriend adds to it,
     * and only the delfriend receiver clears it.
     */
    private List<CityBean> mDatas = new ArrayList<>();

    private MProgressDialog mMProgressDialog;
    /**
     * All queued callbacks and messages on this handler are removed whenever the progress dialog
     * is dismissed.
     */
    private Handler mHandler = new Handler();


    @Override
    public int getLayout() {
        return R.layout.activity_myfriend;
    }

    /**
     * 重写父类的方法实现自己的状态栏的相应设置
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        mRv = findViewById(R.id.rv);
        mManager = new LinearLayoutManager(this);
        mRv.setLayoutManager(mManager);
        mAdapter = new CityAdapter(this, mDatas);
        mRv.setAdapter(mAdapter);
        // The decoration gets the same mDatas instance and is kept in mDecoration so that
        // getfriend can hand it the list again.
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this, mDatas));
        //如果add两个，那么按照先后顺序，依次渲染。
        mRv.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = findViewById(R.id.indexBar);//IndexBar
        // The later setNeedRealIndex(false) call overrides the earlier true, so false is the
        // setting that applies.
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)//设置HintTextView
                .setNeedRealIndex(true)//设置需要真实的索引
                .setNeedRealIndex(false)//设置不需要真实的索引
                .setmLayoutManager(mManager);//设置RecyclerView的LayoutManager

        getfriend();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        // Registering through LocalBroadcastManager means only broadcasts sent in-process through
        // it reach this receiver.
        intentFilter.addAction("delfriend");//只接收这个广播
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Set by the first CheckTokenMessage and never reset, so later getfriend calls skip the
     * progress dialog.
     */
    boolean tokenChecked = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenChecked = true;
        // Unlike the delfriend path, mDatas is not cleared before this call, so the reply's
        // friends are added after the rows already shown.
        getfriend();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run several times in one lifetime, and EventBus rejects a second register,
        // so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    private void configDialogDefault() {

        mMProgressDialog = new MProgressDialog.Builder(MyFriendActivity.this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    public void getfriend() {
        if (!tokenChecked) {
            mMProgressDialog.show("请求中");
        }
        OkGo.<String>post(UrlConst.FriendList)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getfriend", "onSuccess: " + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            if (CheckTokenUtil.getmsg(object, MyFriendActivity.this) != 2) {
                                if (object.getInt("code") == 200) {
                                    MyFriendBean bean = new Gson().fromJson(response.body(), MyFriendBean.class);
                                    // One CityBean is added per friend, and after each addition
                                    // the list is handed to the adapter, index bar and decoration
                                    // and redrawn. With three friends this happens three times;
                                    // with none, nothing is redrawn.
                                    for (int i = 0; i < bean.getData().size(); i++) {
                                        CityBean cityBean = new CityBean();
                                        // The friend's username is stored in the city field of
                                        // CityBean, and the avatar and AuserId are copied across
                                        // unchanged.
                                        cityBean.setCity(bean.getData().get(i).getUsername());
                                        cityBean.setAvatar(bean.getData().get(i).getAvatar());
                                        cityBean.setUserId(bean.getData().get(i).getAuserId());
                                        mDatas.add(cityBean);
                                        mAdapter.setDatas(mDatas);
                                        mAdapter.notifyDataSetChanged();
                                        mIndexBar.setmSourceDatas(mDatas).invalidate();
                                        mDecoration.setmDatas(mDatas);
                                    }
                                } else {
                                    Toast.makeText(MyFriendActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getfriend", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * 本地广播接收器
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in initView admits only "delfriend", so that is the one action
            // acted on.
            switch (intent.getAction()) {//获得Action
                case "delfriend":
                    // Clearing first keeps the reload from appending the friends returned by the
                    // server after the old entries, which would show every friend twice. The list
                    // is told at once, as an empty reply tells it nothing.
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    getfriend();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Assigned in initView; onDestroy uses the manager and receiver and expects them to be set.
     */
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @OnClick(R.id.title_back)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registration made in initView, before EventBus is unregistered.
        localBroadcastManager.unregisterReceiver(localReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);//解注册
        }
    }
}
