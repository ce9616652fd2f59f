/*
 * Collects a bank card number, cardholder name and reserved phone number, checks them on the
 * device, then posts them with the stored token to bind the card. As digits are typed, the card
 * field looks up the bank name; a successful lookup fills the card type field and sets
 * cardVerified, which the next button requires. On code 200, addcard() stores "1" under
 * "bank_card" and closes the screen. When CheckTokenUtil reports status 2, retryAfterTokenCheck is
 * set, and the next CheckTokenMessage on the EventBus reposts the card once, without the progress
 * dialog.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalletix.library.BankNumEditText;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankcardActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.et_bank_card)
    BankNumEditText etBankCard;
    @BindView(R.id.et_card_type)
    EditText etCardType;
    @BindView(R.id.rb_agree)
    RadioButton rbAgree;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    /**
     * Mirrors the agreement radio button and starts true, so the terms count as accepted until the
     * user taps the button.
     */
    private boolean isAgree = true;
    private MProgressDialog mMProgressDialog;
    /**
     * Stays false until the card field's bank lookup succeeds; the next button refuses to post
     * while it is false.
     */
    private boolean cardVerified = false;
    private Handler mHandler = new Handler();
    /**
     * Builds the one progress dialog that every request reuses; initView calls this, so it has to
     * run before addcard() can show the dialog.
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
        return R.layout.activity_add_bank_card;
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
        // Each lookup result rewrites the card type field, and addcard() posts that field as
        // bank_type.
        etBankCard
                .setFullVerify(false)
                .setBankNameListener(new BankNumEditText.BankNameListener() {
                    @Override
                    public void success(String bankName) {
                        etCardType.setText(bankName);
                        // A later failed lookup sets cardVerified back to false.
                        cardVerified=true;
                    }

                    @Override
                    public void failure(int errorCode, String errorMsg) {
                        // On failure the error message itself lands in the card type field, and
                        // cardVerified keeps the card from being posted.
                        etCardType.setText(errorMsg);
                        cardVerified=false;
                    }
                });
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

    @Override
    protected void onStart() {
        super.onStart();
        // The check keeps a second onStart from registering again, because EventBus throws if a
        // subscriber registers twice and unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    //token校验后重新请求时不再显示加载框
    boolean retryAfterTokenCheck = false;

    /**
     * Only when this screen's own request met an expired token, the card is reposted with whatever
     * the fields hold now, without the dialog; a token check of another screen sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        if (retryAfterTokenCheck) {
            addcard();
            // The flag is cleared only after addcard() returns, so addcard() still sees it as true
            // and skips the dialog. The request is asynchronous, so if the token is still expired,
            // the response callback sets the flag again.
            retryAfterTokenCheck = false;
        }
    }
    @OnClick({R.id.title_back, R.id.rb_agree, R.id.tv_guize, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rb_agree:
                // Toggled by hand because tapping a RadioButton alone never unchecks it; isAgree
                // flips on every tap and the button's state follows it.
                if (isAgree) {
                    rbAgree.setChecked(false);
                    isAgree = !isAgree;
                } else {
                    rbAgree.setChecked(true);
                    isAgree = !isAgree;
                }
                break;
            case R.id.tv_guize:
                //用户协议
                String url=UrlConst.SERVER_ADDRESS + "extras/agreement?id=17";
                startActivity(new Intent(AddBankcardActivity.this,WebXieyiActivity.class).putExtra("url",url).putExtra("tag","1"));
                break;
            case R.id.btn_next:
                // The checks run in order: card present, card verified, name, phone present, phone
                // format, agreement. The first failure shows one toast and stops, so an empty name
                // together with an unverified card reports only the card error.
                if (TextUtils.isEmpty(etBankCard.getText().toString())) {
                    ToastUtil.showShort(AddBankcardActivity.this, "请输入本人银行卡号");
                } else {
                    if(!cardVerified){
                        ToastUtil.showShort(AddBankcardActivity.this, "请输入正确的银行卡号");
                        return;
                    }
                    if (TextUtils.isEmpty(etName.getText().toString())) {
                        ToastUtil.showShort(AddBankcardActivity.this, "请输入本人真实姓名");
                    } else {
                        if (TextUtils.isEmpty(etMobile.getText().toString())) {
                            ToastUtil.showShort(AddBankcardActivity.this, "请输入银行预留手机号");
                        } else {
                            if (!CheckPhoneNumberUtil.isPhoneNum(etMobile.getText().toString())) {
                                ToastUtil.showShort(AddBankcardActivity.this, "请输入正确的手机号");
                            } else {
                                if (!isAgree) {
                                    ToastUtil.showShort(AddBankcardActivity.this, "请同意协议");
                                } else {
                                    addcard();
                                }
                            }

                        }
                    }

                }
                break;
        }
    }

    public void addcard() {

        // The dialog appears only on a first attempt; the repost from onMessageEvent runs with the
        // flag set.
        if(!retryAfterTokenCheck){
            mMProgressDialog.show("请求中");
        }

        // The request is tagged with this activity so OkGo can cancel it by tag.
        OkGo.<String>post(UrlConst.AddBankcard)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(AddBankcardActivity.this, "user_token", ""))
                .params("bank_card", etBankCard.getText().toString())
                .params("bank_type", etCardType.getText().toString())
                .params("bank_username", etName.getText().toString())
                .params("bank_mobile", etMobile.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed before any parsing, so it closes even when the
                        // token check returns early or the body is not JSON.
                        mMProgressDialog.dismiss();
                        Log.e("addcard", "onSuccess: " + response.body());
                        int tokenStatus;
                        try {
                            JSONObject json=new JSONObject(response.body());
                            // Of the statuses getmsg returns, only 2 is acted on here: the flag is
                            // set and "code" is never read, leaving the repost to the
                            // CheckTokenMessage event.
                            tokenStatus=CheckTokenUtil.getmsg(json,AddBankcardActivity.this);
                            if(tokenStatus==2){
                                retryAfterTokenCheck = true;
                                return;
                            }
                            if (json.getInt("code") == 200) {
                                Toast.makeText(AddBankcardActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                // A bound card is recorded in preferences before the screen
                                // finishes.
                                PreferenceUtil.setPrefString(AddBankcardActivity.this, "bank_card", "1");
                                finish();
                            } else {
                                Toast.makeText(AddBankcardActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {

                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures close the dialog and are only logged; the retry flag is
                        // left as it was.
                        mMProgressDialog.dismiss();
                        Log.e("addcard", "onfail: " + response.getException());

                    }
                });
    }

    //点击输入框以外的区域时收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        // On ACTION_DOWN the keyboard is hidden first, then normal dispatch runs. For every other
        // action, the window-then-onTouchEvent path matches what Activity.dispatchTouchEvent does;
        // the base version differs only by calling onUserInteraction on down events.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v cannot be null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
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
        // Returns true only when a focused EditText exists and the touch falls outside its window
        // rectangle; the comparisons are strict, so a touch on the border counts as outside.
        // Example: a field at left 40, top 300, 600 wide and 120 high keeps the keyboard for a
        // touch at (100, 350) and hides it for (100, 500).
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
        // Because registration lasts until here, events still arrive while the screen is stopped
        // in the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
