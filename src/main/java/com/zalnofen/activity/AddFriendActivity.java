/*
 * Looks up another user by phone number and opens that user's profile screen. Pressing send or
 * Enter in the account field checks the number and calls searchUser(), which posts it with type
 * "2" and the stored token. On code 200 with a non-empty data array, the first match decides
 * whether UserDetailActivity or FriendInfoActivity opens. When CheckTokenUtil returns status 2 the
 * callback stops, and every later CheckTokenMessage from EventBus searches again without the
 * progress dialog.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.SearchFriendBean;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class AddFriendActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.et_zhanghao)
    EditText etZhanghao;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();
    /**
     * Builds the single progress dialog that searchUser() shows; initView calls this before any
     * search can be started.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)//点击黑色区域，Dialog会消失，默认不消失
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        //Dialog消失时，Handler清除所有消息
                        mHandler.removeCallbacksAndMessages(null);
                    }
                })
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_add_friend;
    }

    @Override
    public void initView() {
        configDialogDefault();
        etZhanghao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's send action or to an Enter key event; for keyboard
                // actions the event may be null, which is why null is checked. Returning false
                // leaves the default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // An invalid number only shows a toast; no request is sent.
                    if (!CheckPhoneNumberUtil.isPhoneNum(etZhanghao.getText().toString())) {
                        Toast.makeText(AddFriendActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        searchUser();
                    }

                }
                return false;
            }
        });
    }
    //token校验后重新请求时不再显示加载框
    boolean retryAfterTokenCheck = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        // The flag is set before searching so the repeat skips the dialog. Nothing here clears it,
        // so once any CheckTokenMessage arrives, later searches from this screen also run without
        // the dialog. Each event searches with whatever the field currently holds.
        retryAfterTokenCheck = true;
        searchUser();
    }
    @Override
    protected void onStart() {
        super.onStart();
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

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    //查找好友
    public void searchUser() {
        if(!retryAfterTokenCheck){
            mMProgressDialog.show("请求中");
        }

        // Both "token" parameters read the same "user_token" preference, once through the activity
        // and once through the application context.
        OkGo.<String>post(UrlConst.FriendSearch)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(AddFriendActivity.this, "user_token", ""))
                .params("search", etZhanghao.getText().toString())
                .params("token", PreferenceUtil.getPrefString(BaseApplication.getApp(), "user_token", ""))
                .params("type", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("searchUser", "onSuccess: " + response.body());
                        int tokenStatus;
                        try {
                            JSONObject json=new JSONObject(response.body());
                          tokenStatus=CheckTokenUtil.getmsg(json,AddFriendActivity.this);
                            Log.e("tag",tokenStatus+"");
                            // On an expired token no toast is shown; the repeat search comes from
                            // onMessageEvent.
                            if(tokenStatus==2){
                                return;
                            }
                            if (json.getInt("code") == 200) {
                                JSONArray array = json.getJSONArray("data");
                                // The array is checked before Gson parses the whole body into
                                // SearchFriendBean, and only the first entry of its data list is
                                // used. An empty array means no such user.
                                if (array.length() > 0) {
                                    SearchFriendBean bean = new Gson().fromJson(response.body(), SearchFriendBean.class);
                                    // An isFriend of "0" opens UserDetailActivity with tag "no"
                                    // and up to three file entries ("" for each one missing). Any
                                    // other value opens FriendInfoActivity with tag "0".
                                    if (bean.getData().get(0).getIsFriend().equals("0")) {
                                        Intent intent = new Intent(AddFriendActivity.this, UserDetailActivity.class);
                                        intent.putExtra("tag", "no");
                                        intent.putExtra("id", bean.getData().get(0).getId());
                                        intent.putExtra("mobile", bean.getData().get(0).getMobile());
                                        intent.putExtra("username", bean.getData().get(0).getUsername());
                                        intent.putExtra("avatar", bean.getData().get(0).getAvatar());
                                        List<String> files = bean.getData().get(0).getFiles();
                                        intent.putExtra("img1", files.size() > 0 ? files.get(0) : "");
                                        intent.putExtra("img2", files.size() > 1 ? files.get(1) : "");
                                        intent.putExtra("img3", files.size() > 2 ? files.get(2) : "");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(AddFriendActivity.this, FriendInfoActivity.class);
                                        intent.putExtra("aid", bean.getData().get(0).getId());
                                        intent.putExtra("aavatar", bean.getData().get(0).getAvatar());
                                        intent.putExtra("aname", bean.getData().get(0).getUsername());
                                        intent.putExtra("tag", "0");
                                        startActivity(intent);

                                    }
                                } else {
                                    Toast.makeText(AddFriendActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // Any code other than 200 shows the server's own message.
                                Toast.makeText(AddFriendActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures close the dialog and are only logged, with no message
                        // shown to the user.
                        mMProgressDialog.dismiss();
                        Log.e("searchUser", "onfail: " + response.getException());
                    }
                });
    }

    //点击输入框以外的区域时收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // On a down event, touching outside the focused EditText hides the keyboard before normal
        // dispatch. Other actions go to the window first and then to onTouchEvent, as the base
        // Activity does.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }
    /**
     * 判断是否隐藏键盘
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only for a focused EditText whose window rectangle does not contain the touch;
        // borders count as outside because the comparisons are strict, and null or non-EditText
        // focus keeps the keyboard open.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            }else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here means token events keep arriving, and keep triggering searches, while
        // the screen sits stopped in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
