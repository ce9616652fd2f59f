/*
 * Shows the current user's pending friend list in a RecyclerView, fetched by posting the stored
 * token. It refetches on an "addfriend" local broadcast and on a tap of the status image after a
 * failed load. getnewfriend shows a progress dialog, then either hands the parsed list to the
 * adapter or switches the status image between an empty-list picture and a no-network picture. The
 * isWifi flag links the request callbacks to the click handler. Touches outside a focused EditText
 * also close the soft keyboard.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.adapter.NewFriendAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.NewFriendBean;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendActivity extends BaseActivity {
    @BindView(R.id.rv)
    RecyclerView rv;
    NewFriendAdapter adapter;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    @BindView(R.id.top_view)
    View topView;
    private MProgressDialog mMProgressDialog;

    private Handler mHandler = new Handler();

    /**
     * Set true by a successful response and false by a failed one; while it is true, taps on the
     * status image do not refetch.
     */
    private boolean isWifi=false;
    /**
     * Builds the single progress dialog reused by every load, so it must exist before getnewfriend
     * runs, which is why initView calls this first. When the dialog is dismissed, its listener
     * drops every pending callback and message on mHandler.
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
        return R.layout.activity_new_friend;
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
        configDialogDefault();
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewFriendAdapter(this);
        rv.setAdapter(adapter);
        // The receiver is registered here and removed in onDestroy, so broadcasts only refresh the
        // list while this activity exists.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("addfriend");
        localReceiver = new LocalReceiver();

        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        getnewfriend();
    }

    /**
     * Reacts only to the "addfriend" action and reloads the whole list; any other action falls
     * through the switch and is ignored.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "addfriend":
                    getnewfriend();
                    break;
            }
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.iv_show})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_show:
                // A retry is only possible after a failure, when the image shows the no-network
                // picture; after a success the same tap does nothing.
                if (!isWifi){
                    getnewfriend();
                }
              
                break;
        }
    }

    /**
     * Posts the token read from preferences and tags the request with this activity; the progress
     * dialog stays up until one of the two callbacks dismisses it.
     */
    public void getnewfriend() {
        mMProgressDialog.show("加载中");
        OkGo.<String>post(UrlConst.NewFriend)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The flag and the dialog are updated before the body is parsed, so any
                        // reply that arrives counts as reached here, even one whose code is not
                        // 200.
                        isWifi=true;
                        mMProgressDialog.dismiss();                      
                        Log.e("getnewfriend", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int code = jsonObject.getInt("code");
                            if (code == 200) {

                                NewFriendBean newFriendBean = new Gson().fromJson(response.body(), NewFriendBean.class);
                        // An empty data array shows the "nothing" picture, and any other result
                        // hides the image; the adapter receives the list either way.
                        if (newFriendBean.getData().size()==0){
                            ivShow.setImageResource(R.mipmap.nothing);
                            ivShow.setVisibility(View.VISIBLE);
                        }else {
                            ivShow.setVisibility(View.GONE);
                        }
                                adapter.setList(newFriendBean.getData());

                            } else {
                                // Any other code leaves the list unchanged and shows the server's
                                // "msg" text.
                                Toast.makeText(NewFriendActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        isWifi=false;
                        // A failed request keeps the adapter's current rows but shows the
                        // no-network picture, which is also what the retry tap acts on.
                        ivShow.setVisibility(View.VISIBLE);
                        ivShow.setImageResource(R.mipmap.nothing_wifi);
                        Log.e("getnewfriend", "onfail: " + response.getException());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only a press start is checked: if the focused view is an EditText and the press lies
        // outside it, the keyboard is hidden, and the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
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
     * Returns true only for a focused EditText touched outside its rectangle in the window. For a
     * field at left 20, top 100, width 300 and height 50, the box spans 20..320 by 100..150. A
     * touch at (400, 120) returns true and one at (100, 120) returns false. A touch exactly on an
     * edge counts as outside because the comparisons are strict, and null or non-EditText views
     * return false.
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
}
