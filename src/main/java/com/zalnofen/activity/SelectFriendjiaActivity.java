/*
 * Lets the user pick friends to add to a group chat and posts the picks to the invite endpoint.
 * initView reads the group "id" and the "ids" list from the Intent, wires the RecyclerView, index
 * bar and sticky-header decoration to the one shared mDatas list, then calls getfriend, which
 * fills that list from the friend-list endpoint. The adapter's SelectFriendListener reports each
 * selection change, which updates the done button and stores the picks in lists. Tapping that
 * button joins the picks into joinedIds and calls addqun. A successful invite sends a local
 * "refreshqundetail" broadcast and closes the screen.
 */
package com.zalnofen.activity;

import android.content.Intent;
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
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.mcxtzhang.indexlib.IndexBar.widget.IndexBar;
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration;
import com.zalnofen.R;
import com.zalnofen.adapter.SelectFriendJiaAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CityBean;
import com.zalnofen.entity.MyFriendBean;
import com.zalnofen.listener.SelectFriendListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectFriendjiaActivity extends BaseActivity {

private static final String INDEX_STRING_TOP = "↑";
private SuspensionDecoration mDecoration;
private RecyclerView mRv;
private IndexBar mIndexBar;
private TextView mTvSideBarHint;
private LinearLayoutManager mManager;
private SelectFriendJiaAdapter mAdapter;
private MProgressDialog mMProgressDialog;
/**
 * One list instance shared by the adapter, the decoration and the index bar; getfriend appends to
 * it and hands it to each again, so all three see the same rows.
 */
private List<CityBean> mDatas = new ArrayList<>();
/**
 * Only used by the progress dialog's dismiss listener, which clears every pending callback and
 * message on it.
 */
private Handler mHandler = new Handler();

private static final String TAG = "zxt";

@BindView(R.id.title_more)
TextView titleMore;
@BindView(R.id.top_view)
View topView;

/**
 * Comma-joined user ids that addqun sends as user_id_str.
 */
String joinedIds;
/**
 * Group id from the "id" extra, sent by addqun as group_id.
 */
String id;
/**
 * Ids from the adapter's latest non-empty selection; the assignment keeps the adapter's list
 * reference rather than a copy.
 */
ArrayList<String> lists=new ArrayList<>();
/**
 * Read from the "ids" extra and passed to the adapter together with the friend rows in getfriend.
 */
ArrayList<String> ids=new ArrayList<>();

@Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
        }

@Override
public int getLayout() {
        return R.layout.activity_select_friend;
        }

@Override
public void initView() {
        id = getIntent().getStringExtra("id");
        ids= getIntent().getStringArrayListExtra("ids");
        // The done button starts disabled and becomes clickable only once the adapter reports at
        // least one pick, so title_more cannot reach addqun with nothing selected.
        titleMore.setClickable(false);
        configDialogDefault();
        mRv = findViewById(R.id.rv);
        mRv.setLayoutManager(mManager = new LinearLayoutManager(this));
        mAdapter = new SelectFriendJiaAdapter(this,mDatas);
        mRv.setAdapter(mAdapter);
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(this,mDatas));
        mRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mTvSideBarHint = findViewById(R.id.tvSideBarHint);//HintTextView
        mIndexBar = findViewById(R.id.indexBar);//IndexBar
        mIndexBar.setmPressedShowTextView(mTvSideBarHint)
        .setNeedRealIndex(true)
        .setNeedRealIndex(false)
        .setmLayoutManager(mManager);
        // getfriend's request is asynchronous, so the listener below is attached before any friend
        // rows arrive.
        getfriend();
        mAdapter.setListener(new SelectFriendListener() {
@Override
public void onClick(ArrayList<String> list) {
        // Relabels the done button from the selection size. For example, three picks give "完成(3)"
        // in the theme colour and make it clickable, while zero resets it to plain "完成", grey and
        // disabled.
        if(list.size()==0){
        titleMore.setText("完成");
        titleMore.setClickable(false);
        titleMore.setTextColor(getResources().getColor(R.color.deep_gray));
        }else {
        titleMore.setText("完成(" + list.size() + ")");
        titleMore.setClickable(true);
        titleMore.setTextColor(getResources().getColor(R.color.theme_color));
        for(int i=0;i<list.size();i++){
        LogUtil.e("=list"+i+list.get(i));
        }
        // lists is updated only on a non-empty selection; for an empty one the button is disabled
        // instead.
        lists = list;
        }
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

        // Joins the ids with commas, e.g. ["12","7"] gives "12,7". joinedIds is only assigned
        // inside this loop.
        for (int i=0; i<lists.size();i++){
        if (i==0){
        joinedIds=lists.get(i);
        }else {
        joinedIds=joinedIds+","+lists.get(i);
        }
        }
        LogUtil.e("s="+joinedIds);
        addqun();
        break;
default:
        break;
        }
        }

/**
 * Posts the saved user_token to the friend-list endpoint. On code 200 each friend becomes a
 * CityBean row: the username goes into the city field, plus the avatar and user id. Any other code
 * shows the server's msg in a toast, and a body that isn't JSON leaves the list as it was.
 */
public void getfriend() {
        final PostRequest<String> stringPostRequest = OkGo
        .<String>post(UrlConst.FriendList)
        .tag(this).params("token", PreferenceUtil.getPrefString(this, "user_token", ""), new boolean[0]);//token
        stringPostRequest.execute(new StringCallback() {
@Override
public void onSuccess(Response<String> response) {
        Log.e("getfriend", "onSuccess: "+response.body() );
        try {
        JSONObject jsonObject=null;
        jsonObject=new JSONObject(response.body());
        int code=jsonObject.getInt("code");
        if (code==200){
        Gson gson=new Gson();
        MyFriendBean myFriendBean=gson.fromJson(response.body(), MyFriendBean.class);
        for(int i=0;i<myFriendBean.getData().size();i++){
        CityBean cityBean = new CityBean();
        cityBean.setCity(myFriendBean.getData().get(i).getUsername());//设置城市名称
        cityBean.setAvatar(myFriendBean.getData().get(i).getAvatar());
        cityBean.setUserId(myFriendBean.getData().get(i).getAuserId());
        mDatas.add(cityBean);
        // The index bar and decoration are pointed at mDatas again after every added row, so they
        // refresh once per friend.
        mIndexBar.setmSourceDatas(mDatas)//设置数据
        .invalidate();
        mDecoration.setmDatas(mDatas);
        }
        // Passes the full list and the caller's "ids" to the adapter, then redraws all rows once.
        mAdapter.setDatas(mDatas,ids);
        mAdapter.notifyDataSetChanged();
        }else {
        Toast.makeText(SelectFriendjiaActivity.this,jsonObject.getString("msg") , Toast.LENGTH_SHORT).show();
        }
        } catch (JSONException e) {

        }
        }

@Override
public void onError(Response<String> response) {
        Log.e("getfriend", "onfail: "+response.getException() );
        }
        });
        }
        /**
         * Builds the progress dialog once so addqun can show it. Touching outside closes it, and
         * any dismissal clears mHandler's queue.
         */
        private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
        .isCanceledOnTouchOutside(true)
        .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
@Override
public void dismiss() {
        //移除所有消息
        mHandler.removeCallbacksAndMessages(null);
        }
        })
        .build();
        }
/**
 * Sends the comma-joined ids in joinedIds as user_id_str and the "id" extra as group_id, so
 * joinedIds must be built first. Both callbacks dismiss the progress dialog before doing anything else.
 */
public void addqun() {
        mMProgressDialog.show("请求中");

        // user_id_str carries the joinedIds string, e.g. "12,7", which onViewClicked builds just
        // before calling this method.
        PostRequest<String> post = OkGo.<String>post(UrlConst.InviteGroup)
        .tag(this)
        .params("token",PreferenceUtil.getPrefString(this, "user_token", ""), new boolean[0])
        .params("user_id_str",joinedIds, new boolean[0])
        .params("group_id",id, new boolean[0]);



        post.execute(new StringCallback() {
@Override
public void onSuccess(Response<String> response) {
        mMProgressDialog.dismiss();
        Log.e("addqun", "onSuccess: "+response.body() );
        try {
        JSONObject jsonObject=null;
        jsonObject=new JSONObject(response.body());
        int code=jsonObject.getInt("code");
        if (code==200){
        Toast.makeText(SelectFriendjiaActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
        // The broadcast reaches only receivers registered with LocalBroadcastManager in this app
        // process; one listening for "refreshqundetail" can reload the group before this screen
        // finishes.
        Intent intent = new Intent("refreshqundetail");
        LocalBroadcastManager manager=LocalBroadcastManager.getInstance(SelectFriendjiaActivity.this);
        manager.sendBroadcast(intent);
        finish();
        }else {
        // On a non-200 code the screen stays open, so the user can tap done again.
        Toast.makeText(SelectFriendjiaActivity.this,jsonObject.getString("msg") , Toast.LENGTH_SHORT).show();
        }
        } catch (JSONException e) {

        }
        }

@Override
public void onError(Response<String> response) {
        mMProgressDialog.dismiss();
        Log.e("addqun", "onfail: "+response.getException() );
        }
        });
        }


        }
