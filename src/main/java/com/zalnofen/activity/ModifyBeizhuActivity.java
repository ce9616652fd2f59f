/*
 * Lets the user edit the remark stored for one contact. The current remark and the contact id
 * arrive as the intent extras "remark" and "auser_id". The confirm button rejects empty or
 * unchanged text, and modifybeizhu then posts the token, the id and the new text. On code 200 it
 * sends the local broadcasts "modifybeizhu", carrying the new remark, and "delfriend", then
 * closes. A CheckTokenMessage on the bus repeats the request without the progress dialog, and
 * dispatchTouchEvent hides the keyboard when a press lands outside the focused input.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBeizhuActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.et_modify)
    EditText etModify;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * The remark as received, kept to detect an edit that changed nothing.
     */
    String beizhu;
    private MProgressDialog mMProgressDialog;
    @Override
    public int getLayout() {
        return R.layout.activity_modify_beizhu;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    private Handler mHandler = new Handler();
    /**
     * Dismissing the dialog, also by touching outside it, clears pending callbacks on mHandler.
     */
    private void configDialogDefault() {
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
    public void initView() {
        configDialogDefault();
        beizhu = getIntent().getStringExtra("remark");
        etModify.setText(beizhu);
        // Puts the cursor after the existing text.
        etModify.setSelection(etModify.getText().toString().length());
    }
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEvent(CheckTokenMessage event) {
        // Marks the rerun so modifybeizhu does not show the dialog a second time.
        tokenRetry=true;
        modifybeizhu();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The activity is registered on each start but unregistered only in onDestroy, so it keeps
        // receiving events while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.title_back, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Validation checks empty text first, then text identical to the original remark.
                // Either case shows a toast and sends nothing.
                if(TextUtils.isEmpty(etModify.getText().toString())){
                    Toast.makeText(this, "备注不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(beizhu.equals(etModify.getText().toString())){
                    Toast.makeText(this, "没有改变", Toast.LENGTH_SHORT).show();
                    return;
                }
              modifybeizhu();
                break;
        }
    }
    boolean tokenRetry=false;
    public void modifybeizhu(){
        // The dialog is shown only for a request the user started, not a token retry. Both
        // callbacks dismiss it either way.
        if(!tokenRetry){
            mMProgressDialog.show("请求中");
        }
        // The remark is read from the field at send time, so a retry sends whatever the field
        // holds at that moment.
        OkGo.<String>post(UrlConst.friendModify)
                .tag(this)
                .params("token",PreferenceUtil.getPrefString(this,"user_token",""))
                .params("auser_id",getIntent().getStringExtra("auser_id"))
                .params("remark",etModify.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("modifybeizhu", "onSuccess: "+response.body() );
                        try {
                            JSONObject jsonObject=new JSONObject(response.body());
                            int tokenStatus = CheckTokenUtil.getmsg(jsonObject, ModifyBeizhuActivity.this);
                            // A status of 2 from CheckTokenUtil stops handling of the reply; any
                            // other status falls through to the code check.
                            if(tokenStatus==2){
                                return;
                            }
                            if(jsonObject.getInt("code")==200){
                                Toast.makeText(ModifyBeizhuActivity.this, "修改备注成功", Toast.LENGTH_SHORT).show();
                                // The new remark goes out under "modifybeizhu", followed by a bare
                                // "delfriend" broadcast. Both go through LocalBroadcastManager, so
                                // only receivers inside this app get them, and the screen closes
                                // afterwards.
                                Intent intent=new Intent("modifybeizhu");
                                intent.putExtra("remark",etModify.getText().toString());
                                LocalBroadcastManager.getInstance(ModifyBeizhuActivity.this).sendBroadcast(intent);
                                LocalBroadcastManager.getInstance(ModifyBeizhuActivity.this).sendBroadcast(new Intent("delfriend"));
                                finish();
                            }else {
                                Toast.makeText(ModifyBeizhuActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On a network error the dialog closes and the screen stays open for
                        // another try.
                        mMProgressDialog.dismiss();
                        Log.e("modifybeizhu", "onfail: "+response.getException() );
                    }
                });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN decides whether to hide the keyboard; every other action goes to the
        // window first and then to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus(); // 获取当前获取焦点的view
            if (this.isShouldHideInput(v, ev)) { // 判断手指点击的区域是否是edittext
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(this.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // 如果不是，则隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // 必不可少，否则所有的组件都不会有TouchEvent了
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; any other focused view, or none, returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are exclusive. For example, an input at left 40, top 200 with width 600
            // and height 100 needs x strictly between 40 and 640 and y strictly between 200 and
            // 300. A press at (100, 250) keeps the keyboard; one at (100, 350) hides it.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
