/*
 * Shows one circle post in a RecyclerView and lets the user add comments or replies to it. The
 * post id comes from the launching intent's "cid" extra and is fetched by a POST to the detail
 * endpoint. Local broadcasts with the actions "addcomment" and "zhuijiacomment" open the bottom
 * input bar and record where the next comment goes in cid, pid, ausername and type. The send
 * button then posts either a top-level comment or a reply. On success it appends a CommentUserBean
 * to the matching item in bean and refreshes the adapter, rather than fetching the post again.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.adapter.CircleAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FriendCircleBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rv;
    /**
     * Shows the items of bean; the comment handlers change bean's lists in place and then call
     * notifyDataSetChanged on it.
     */
    CircleAdapter adapter;
    /**
     * Post id taken from the intent in initView and sent as "cid" to the detail request; the
     * comment methods take their own id parameter, which shadows this field.
     */
    String id;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();
    /**
     * True until the first detail request finishes, either way, so the loading dialog appears only
     * for the first load.
     */
    private boolean isfirst = true;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.bottom_layout)
    RelativeLayout bottomLayout;
    @BindView(R.id.comment_et)
    EditText commentEt;
    @BindView(R.id.comment_send)
    TextView commentSend;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private boolean isAgree = true;
    private boolean isTrue = false;
    /**
     * Set only by LocalReceiver: cid is the post to comment on, and type is "1" for a top-level
     * comment or "2" for a reply that also uses pid and ausername.
     */
    String cid,type,pid,ausername;
    /**
     * Null until a detail request returns code 200; both comment success handlers walk its data
     * list to find the post to update.
     */
    FriendCircleBean bean;


    private void configDialogDefault() {
        // Tapping outside cancels the dialog, and every dismiss removes all pending callbacks and
        // messages on mHandler, because a null token matches all of them.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_circle_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the @BindView fields and the @OnClick handler, so the layout must already be
        // inflated at this point.
        ButterKnife.bind(this);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Makes topView stand in for the status bar and lets the layout adjust when the soft
        // keyboard opens, which keeps the bottom comment bar visible above it.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        // The dialog must exist before getcicle runs, because the first load calls show on it.
        configDialogDefault();
        // The id has to be read before getcicle, which sends it as the "cid" parameter.
        id = getIntent().getStringExtra("cid");
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CircleAdapter(this,"1");
        rv.setAdapter(adapter);
        getcicle();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("addcomment");
        intentFilter.addAction("zhuijiacomment");
        localReceiver = new LocalReceiver();
//注册本地广播监听器
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.comment_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.comment_send:
                // Empty input only shows a hint toast and leaves the bar open.
                if (TextUtils.isEmpty(commentEt.getText().toString())){
                    Toast.makeText(this, "说点什么...", Toast.LENGTH_SHORT).show();
                }else {
                    // type decides the request: "1" posts a top-level comment on cid, and any
                    // other value posts a reply carrying pid and ausername.
                    if (type.equals("1")){
                        comment(cid);
                    }else {
                        commentzhuijia(cid,pid,ausername);
                    }

                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger-down outside a focused EditText, closes the keyboard and hides the comment
        // bar, then still dispatches the touch normally so the tapped view gets it.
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
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window; a null or non-EditText focus returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Builds the field's rectangle from its window position. For example, a field at (40,
            // 1500) sized 600x100 spans x 40–640 and y 1500–1600, so a touch at (300, 1550) keeps
            // the keyboard and a touch at (300, 1400) hides it. The comparisons are strict, so a
            // touch exactly on an edge counts as outside.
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
     * Requests the post detail with the stored token and id.
     */
    public void getcicle() {
        if (isfirst) {
            mMProgressDialog.show("加载中");
        }
        OkGo.<String>post(UrlConst.circledetail)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("cid", id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }
                        Log.e("getcicle", "onSuccess: " + response.body());
                        try {
                            JSONObject obj = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2, nothing further happens with
                            // this response.
                            if (CheckTokenUtil.getmsg(obj, CircleDetailActivity.this) != 2) {
                                if (obj.getInt("code") == 200) {
                                    // bean is replaced even when data is empty, but the adapter
                                    // list is only replaced when there is at least one item, so an
                                    // empty reply leaves the previous rows on screen.
                                    bean = new Gson().fromJson(response.body(), FriendCircleBean.class);
                                    if (bean.getData().size() != 0) {
                                        adapter.setList(bean.getData());
                                    }

                                } else {
                                    Toast.makeText(CircleDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                                }
                            }
                        } catch (JSONException e) {
                        }


                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // Clearing isfirst on failure too means later calls never show the loading
                        // dialog again.
                        if (isfirst) {
                            mMProgressDialog.dismiss();
                            isfirst = false;
                        }

                        Log.e("getcicle", "onfail: " + response.getException());
                    }
                });
    }

    public void comment(String id) {
        // The text is captured before the field is cleared, and the success handler closes over
        // it.
        String content = commentEt.getText().toString();
        commentEt.setText("");
        commentEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentSend, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(commentSend.getWindowToken(), 0);
        // The bar is hidden before the request starts, so a failed request leaves the typed text
        // lost.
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
                            JSONObject obj = new JSONObject(response.body());

                            if (obj.getInt("code") == 200) {

                                Toast.makeText(CircleDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < bean.getData().size(); i++) {
                                    // Every post in bean whose id equals the commented cid gets
                                    // the new entry. It is built locally from the "userid" and
                                    // "username" preferences, with pid "0" and an empty ausername
                                    // to mark a top-level comment, so no reload is needed.
                                    if (id.equals(bean.getData().get(i).getId())) {
                                        FriendCircleBean.DataBean.CommentUserBean commentUserBean = new FriendCircleBean.DataBean.CommentUserBean();
                                        commentUserBean.setUserId(PreferenceUtil.getPrefString(CircleDetailActivity.this, "userid", ""));
                                        commentUserBean.setContent(content);
                                        commentUserBean.setPid("0");
                                        commentUserBean.setUsername(PreferenceUtil.getPrefString(CircleDetailActivity.this, "username", ""));
                                        commentUserBean.setAusername("");
                                        bean.getData().get(i).getCommentUser().add(commentUserBean);

                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(CircleDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                        }


                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // Unlike replies, a failed top-level comment shows no toast, only a log
                        // entry.
                        mMProgressDialog.dismiss();

                        Log.e("comment", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Same flow as comment, but it also sends pid. On success it stores pid and the replied-to
     * ausername in the local entry, so the adapter can render it as a reply.
     */
    public void commentzhuijia(String id, String pid, String ausername) {
        String content = commentEt.getText().toString();
        commentEt.setText("");
        commentEt.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
                            JSONObject obj = new JSONObject(response.body());

                            if (obj.getInt("code") == 200) {

                                Toast.makeText(CircleDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                                for (int i = 0; i < bean.getData().size(); i++) {
                                    // Matches posts by the cid argument, not by pid; the reply is
                                    // appended to the post's flat comment list.
                                    if (id.equals(bean.getData().get(i).getId())) {
                                        FriendCircleBean.DataBean.CommentUserBean commentUserBean = new FriendCircleBean.DataBean.CommentUserBean();
                                        commentUserBean.setUserId(PreferenceUtil.getPrefString(CircleDetailActivity.this, "userid", ""));
                                        commentUserBean.setContent(content);
                                        commentUserBean.setPid(pid);
                                        commentUserBean.setUsername(PreferenceUtil.getPrefString(CircleDetailActivity.this, "username", ""));
                                        commentUserBean.setAusername(ausername);
                                        bean.getData().get(i).getCommentUser().add(commentUserBean);
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(CircleDetailActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                        }


                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        mMProgressDialog.dismiss();
                        // Failure closes the dialog and tells the user the network request failed.
                        ToastUtil.showShort(CircleDetailActivity.this, "网络连接异常，请稍后重试");
                        Log.e("comment", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Opens the comment bar on request and records the target. Each action makes the EditText
     * focusable, focuses it, toggles the soft keyboard and stores cid. A reply also stores pid and
     * ausername. The type set here is what onViewClicked later reads.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            switch (intent.getAction()) {
                case "addcomment":
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentEt.setFocusable(true);
                    commentEt.setFocusableInTouchMode(true);

                    commentEt.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cid = intent.getStringExtra("cid");
                    // "1" marks the pending comment as top-level; pid and ausername keep whatever
                    // a previous reply left, but the "1" path does not send them.
                    type="1";
                    break;
                case "zhuijiacomment":
                    bottomLayout.setVisibility(View.VISIBLE);
                    commentEt.setFocusable(true);
                    commentEt.setFocusableInTouchMode(true);

                    commentEt.requestFocus();
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    cid = intent.getStringExtra("cid");
                    pid = intent.getStringExtra("pid");
                    ausername = intent.getStringExtra("ausername");
                    // "2" sends the next send through commentzhuijia.
                    type="2";
                    break;

            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in initView; without it the receiver would outlive the
        // activity and touch its views.
        localBroadcastManager.unregisterReceiver(localReceiver);

        // The isRegistered check makes this a no-op when the activity was never registered with
        // EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
