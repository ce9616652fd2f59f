/*
 * Shows a paged feed of circle posts under a header with the signed-in user's stored name and
 * avatar. initView loads the first page through getcicle, and pull-to-refresh or load-more first
 * resets or advances the start offset and then calls getcicle again. Local broadcasts either open
 * the bottom comment bar, storing the target ids and the comment kind in type, cid, pid and
 * ausername, or trigger a refresh. The send button then posts a top-level comment or a reply. On
 * success the new comment is added to the matching post in bean and the list is redrawn without
 * reloading. A CheckTokenMessage from EventBus reruns the load.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.R;
import com.zalnofen.adapter.CircleAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.FriendCircleBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleActivity extends BaseActivity {
    @BindView(R.id.title_add)
    TextView titleAdd;
    @BindView(R.id.scroll)
    NestedScrollView scroll;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.comment_et)
    EditText commentEt;
    @BindView(R.id.comment_send)
    TextView commentSend;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    /**
     * Shared by the first feed load and both comment requests; configDialogDefault must create it
     * before any of them calls show.
     */
    private MProgressDialog mMProgressDialog;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    RequestOptions options;
    CircleAdapter adapter;
    FriendCircleBean bean;
    /**
     * Paging offset sent as start. A pull-to-refresh resets it to 0 and each load-more adds 10 (a
     * failed one takes it back), so the third page requests start=20 with limit=10.
     */
    private int start = 0;
    /**
     * Stays true until the first feed response or failure arrives, so only that first load shows
     * and dismisses the dialog; later refreshes and load-mores show only the refresh layout's own
     * animation.
     */
    private boolean isfirst = true;
    /**
     * Filled in by LocalReceiver before the comment bar is shown: type "1" means a top-level
     * comment on cid, and "2" means a reply that also uses pid and ausername.
     */
    String type ,cid,pid,ausername;
    /**
     * Set by onMessageEvent so that the reload it starts does not show the loading dialog.
     */
    boolean tokenRefreshed=false;

    /**
     * Dismissing the progress dialog removes every callback and message still queued on this
     * handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Builds the progress dialog so that a touch outside it cancels it, and the dismiss listener
     * then clears mHandler.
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
        return R.layout.activity_friend_circle;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // topView is used as the status bar's spacer view, and keyboardEnable lets the window
        // adjust for the soft keyboard so the bottom comment bar can stay above it.
        mImmersionBar.statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        // Falls back to an empty name when no "username" preference is stored.
        tvName.setText(PreferenceUtil.getPrefString(this, "username", ""));
        RequestOptions mRequestOptions = new RequestOptions();
        mRequestOptions.centerCrop();
         // Loaded at high priority, with default_pic shown while loading and when loading fails;
         // the avatar URL is PICTURE_ADDRESS followed by the stored "avatar" value.
         options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic)
                .placeholder(R.mipmap.default_pic);
        Glide.with(this)
                .load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(this, "avatar", ""))
                .apply(options)
                .into(ivUser);

        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CircleAdapter(this,"2");
        rv.setAdapter(adapter);
        // With nested scrolling off, the list lays out in full inside the NestedScrollView and
        // scrolls with the header instead of on its own.
        rv.setNestedScrollingEnabled(false);
        // First request at start 0; isfirst is still true here, so the "加载中" dialog is shown.
        getcicle();

        // Load-more starts by itself when the list is scrolled to its end, which calls the
        // listener below.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 0 makes onSuccess replace bean and the adapter list instead of
                // appending to them.
                start = 0;
                getcicle();
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The offset moves forward before the request is made, so onError must move it
                // back by the same 10.
                start = start + 10;
                getcicle();
            }
        });

        // Listens for the three actions handled in LocalReceiver; the receiver stays registered
        // until onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("addcomment");
        intentFilter.addAction("zhuijiacomment");
        intentFilter.addAction("refreshcircle");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }
    /**
     * Runs on the main thread for each CheckTokenMessage and reloads with the current start, so a
     * page that was being loaded is requested again rather than the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenRefreshed=true;
        getcicle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the screen returns to the foreground, so the guard stops a
        // second registration; unregistering happens only in onDestroy.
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

    /**
     * The avatar opens the album screen with the user's own stored "userid" as "id", and the add
     * button opens the post-publishing screen.
     */
    @OnClick({R.id.title_back, R.id.comment_send,R.id.title_add,R.id.iv_user})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_add:
                Intent intent = new Intent(this, CircleFabuActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_user:
                Intent xiangceIntent=new Intent(this,CircleXiangceActivity.class);
                xiangceIntent.putExtra("id",PreferenceUtil.getPrefString(this,"userid",""));
                startActivity(xiangceIntent);
                break;
            case R.id.comment_send:
                // An empty field only shows a toast; nothing is sent and the bar stays open.
                if(TextUtils.isEmpty(commentEt.getText().toString())){
                    Toast.makeText(this, "说点什么...", Toast.LENGTH_SHORT).show();
                }else{
                    // type comes from the last broadcast: "1" sends a comment on cid, and any
                    // other value sends a reply using cid, pid and ausername.
                    if(type.equals("1")){
                        comment(cid);
                    }else{
                        commentzhuijia(cid,pid,ausername);
                    }
                }
                break;
        }
    }

    /**
     * On a press outside the focused EditText the keyboard and the comment bar are hidden, and the
     * press is still dispatched normally so it reaches the view underneath; every other event goes
     * to the window and then falls back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies strictly outside its window
     * rectangle. For example, a field at (0,1700) that is 900 by 120 gives top 1700 and bottom
     * 1820: y 1750 returns false and y 1600 returns true. A touch exactly on an edge counts as
     * outside, and a null or non-EditText view always returns false.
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
        return false;
    }

    /**
     * Posts the stored token, the current start and a fixed limit of 10. tag(this) ties the
     * request to this activity. The dialog appears only on the first load, and not when the load
     * follows a token refresh.
     */
    public void getcicle() {
        if(!tokenRefreshed&isfirst) {
            mMProgressDialog.show("加载中");
        }
        OkGo.<String>post(UrlConst.FriendCircle)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("start","" + start)
                .params("limit","10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }
                        // Both finish calls run on every response, so whichever of the refresh and
                        // load-more animations is running stops.
                        if(refreshLayout!=null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();

                            Log.e("getcicle", "onSuccess: " + response.body());

                            try {
                                JSONObject root = new JSONObject(response.body());
                                // When CheckTokenUtil.getmsg returns 2, handling stops here and
                                // the list and empty-state image stay as they were.
                                if(CheckTokenUtil.getmsg(root,FriendCircleActivity.this)==2) {
                                    return;
                                }
                                if (root.getInt("code") == 200) {
                                    FriendCircleBean page = new Gson().fromJson(response.body(), FriendCircleBean.class);
                                    // bean holds the first page, whose list the adapter shows and
                                    // later pages are appended to, so the comment callbacks find
                                    // every shown post in it.
                                    if (start == 0 || bean == null) {
                                        bean = page;
                                    }
                                    // The empty-state image appears only when the first page is
                                    // empty. An empty later page hides it and appends nothing, so
                                    // the shown list is kept.
                                    if(page.getData().size()==0&&start==0){
                                        ivShow.setVisibility(View.VISIBLE);
                                    }else{
                                        ivShow.setVisibility(View.GONE);
                                        if (start == 0) {
                                            adapter.setList(bean.getData());
                                        } else {
                                            adapter.append(page.getData());
                                        }
                                    }
                                } else {
                                    // Any code other than 200 shows the server's msg, and the list
                                    // is not changed.
                                    Toast.makeText(FriendCircleActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    // A failed load still ends the first-load dialog and the refresh animations.
                    // The list is left unchanged, and a failed later page takes its offset back,
                    // so the next load-more asks for that page again.
                    @Override
                    public void onError(Response<String> response) {
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }
                        // For example, a failed request at start 20 sets it back to 10; a failed
                        // refresh at 0 leaves it at 0.
                        if (start > 0) {
                            start = start - 10;
                        }
                        if(refreshLayout!=null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadmore();
                            Log.e("getcicle", "onfail: " + response.getException());
                        }
                    }
                });
    }

    //评论
    public void comment(String id) {
        // The text is read and the field cleared before the request is made, so the keyboard and
        // bar are already gone while the dialog shows.
        String content=commentEt.getText().toString();
        commentEt.setText("");
        commentEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentSend, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(commentSend.getWindowToken(), 0);
        bottomLayout.setVisibility(View.GONE);
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.CircleComment)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("cid", id)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("comment", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                Toast.makeText(FriendCircleActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Every post in bean whose id equals the commented id gets the new
                                // local entry, and one notifyDataSetChanged then redraws the whole
                                // list.
                                for(int i=0;i<bean.getData().size();i++){
                                    if(id.equals(bean.getData().get(i).getId())){
                                        FriendCircleBean.DataBean.CommentUserBean commentUserBean=new FriendCircleBean.DataBean.CommentUserBean();
                                        commentUserBean.setUserId(PreferenceUtil.getPrefString(FriendCircleActivity.this, "userid", ""));
                                        commentUserBean.setContent(content);
                                        // The local entry uses pid "0" and an empty ausername
                                        // because a top-level comment answers no one.
                                        commentUserBean.setPid("0");
                                        commentUserBean.setUsername(PreferenceUtil.getPrefString(FriendCircleActivity.this,"username",""));
                                        commentUserBean.setAusername("");
                                        bean.getData().get(i).getCommentUser().add(commentUserBean);
                                    }
                                }
                               adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FriendCircleActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("comment", "onfail: " + response.getException());
                    }
                });
    }



    //评论
    public void commentzhuijia(String id,String pid,String ausername) {
        // Follows the same steps as comment but also sends pid, and the local entry records the
        // pid and ausername that were passed in, so the adapter can show whom the reply answers.
        String content=commentEt.getText().toString();
        commentEt.setText("");
        commentEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentSend, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(commentSend.getWindowToken(), 0);
        bottomLayout.setVisibility(View.GONE);
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.CircleComment)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("cid", id)
                .params("pid", pid)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("comment", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                Toast.makeText(FriendCircleActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                                for(int i=0;i<bean.getData().size();i++){
                                    if(id.equals(bean.getData().get(i).getId())){
                                        FriendCircleBean.DataBean.CommentUserBean commentUserBean=new FriendCircleBean.DataBean.CommentUserBean();
                                        commentUserBean.setUserId(PreferenceUtil.getPrefString(FriendCircleActivity.this, "userid", ""));
                                        commentUserBean.setContent(content);
                                        commentUserBean.setPid(pid);
                                        commentUserBean.setUsername(PreferenceUtil.getPrefString(FriendCircleActivity.this,"username",""));
                                        commentUserBean.setAusername(ausername);
                                        bean.getData().get(i).getCommentUser().add(commentUserBean);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FriendCircleActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        // Unlike comment, a failed reply also tells the user that the network
                        // request failed.
                        ToastUtil.showShort(FriendCircleActivity.this,"网络连接异常，请稍后重试");
                        Log.e("comment", "onfail: " + response.getException());
                    }
                });
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens after super.onCreate, and every @BindView field stays null until this
        // call.
        ButterKnife.bind(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both listeners that were set up in initView and onStart.
        localBroadcastManager.unregisterReceiver(localReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LogUtil.e("DESSSSSSSSSSSSSSSSSSSS");
    }


    /**
     * Inner class so it can reach the activity's views and the fields that store the comment
     * target.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            switch (intent.getAction()) {
                // Opens the bar with focus in the field, toggles the keyboard, and stores the post
                // id with type "1"; pid and ausername keep earlier values but are not used for
                // this type.
                case "addcomment":
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentEt.setFocusable(true);
                    commentEt.setFocusableInTouchMode(true);
                    commentEt.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cid = intent.getStringExtra("cid");
                    type = "1";
                    break;

                // Same as addcomment, but also stores the parent comment id and the replied-to
                // name, with type "2".
                case "zhuijiacomment":
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentEt.setFocusable(true);
                    commentEt.setFocusableInTouchMode(true);
                    commentEt.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cid = intent.getStringExtra("cid");
                    pid = intent.getStringExtra("pid");
                    ausername=intent.getStringExtra("ausername");
                    type = "2";
                    break;

                case "refreshcircle":
                    // autoRefresh runs the refresh listener, which resets start to 0 and reloads,
                    // and the scroll view then jumps to the top so the first posts are in view.
                    refreshLayout.autoRefresh();
                    scroll.fullScroll(View.FOCUS_UP);
                    break;
            }
        }

    }
}
