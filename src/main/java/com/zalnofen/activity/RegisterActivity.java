/*
 * Drives a phone-number sign-up screen with two flows, picked by the "zhucetype" intent extra: "1"
 * is personal and any other value is enterprise. Tapping the code button posts the phone number
 * and, on a 200 reply, starts a countdown run by the Handler and showTime. Tapping the main button
 * validates the form in a fixed order, then checkCode verifies the SMS code. The personal flow
 * goes on to register(), which posts the account with the job-intent ids that onActivityResult got
 * back from ServiceTypeActivity; the enterprise flow hands the snapshotted fields to
 * UploadDocumentActivity. Touch dispatch also hides the keyboard when a tap lands outside the
 * focused EditText.
 */
package com.zalnofen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.AppManager;
import com.zalnofen.util.CheckPhoneNumberUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {


    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.login_phone)
    EditText loginPhone;
    @BindView(R.id.login_password)
    EditText loginPassword;
    @BindView(R.id.login_passwordagain)
    EditText loginPasswordagain;
    @BindView(R.id.determine)
    Button determine;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.et_tuijian)
    EditText etTuijian;
    @BindView(R.id.rb_agree)
    RadioButton rbAgree;
    @BindView(R.id.login_name)
    EditText loginName;
    @BindView(R.id.ll_choose_type)
    LinearLayout llChooseType;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.login_code)
    EditText loginCode;
    @BindView(R.id.rl_qiuzhi)
    RelativeLayout rlQiuzhi;
    @BindView(R.id.et_service_categoray)
    TextView etServiceCategoray;
    @BindView(R.id.tv_qiuzhi)
    TextView tvQiuzhi;
    /**
     * Display text of the chosen job intents, written into etServiceCategoray when the picker
     * returns.
     */
    private String type;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();
    private int nums;
    private boolean isAgree = true;
    private String zhucetype;
    /**
     * Picker selection as returned in the "id" int array; it is sent back to the picker to
     * preselect, and stays null until the picker is first opened.
     */
    private int[] selectedFlags;
    /**
     * Id string from the picker, posted as "wanted" by register(); null until a pick comes back.
     */
    private String chooseIds;
    private int countdownSeconds = 60;
    /**
     * Gates the tick chain: it is set on a successful send and cleared in onDestroy, so a pending
     * tick does not schedule another.
     */
    private boolean isSend = false;
    /**
     * Snapshot taken when validation passes; only the enterprise hand-off reads these, while the
     * requests read the fields directly.
     */
    private String username, mobile, password;
    /**
     * Countdown driver, fed only by showTime with what == 1. After a send the button shows 59 one
     * second later, then counts down to 1; the tick that finds countdownSeconds == 0 restores the
     * label, makes the button clickable and resets countdownSeconds to 60, about 60 seconds in all.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countdownSeconds > 0) {
                    if (btnGetCode != null) {
                        btnGetCode.setText(countdownSeconds + "");
                        btnGetCode.setClickable(false);
                        // Each tick reschedules itself through showTime only while isSend holds,
                        // so the chain stops once onDestroy clears the flag.
                        if (isSend) {
                            showTime();
                        }

                    }
                } else {
                    btnGetCode.setText("获取验证码");
                    btnGetCode.setClickable(true);
                    countdownSeconds = 60;
                }
            }
        }
    };

    /**
     * Builds the one progress dialog shared by all three requests; a tap outside cancels it, and
     * its dismiss listener clears mHandler, not the countdown handler, so the countdown keeps
     * running.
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
        return R.layout.activity_register;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // topView is passed as the status-bar view, and keyboardEnable is turned on because the
        // screen is a form of text inputs.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        OkHttpUtil.initOkHttp(this);
        configDialogDefault();
        zhucetype = getIntent().getStringExtra("zhucetype");
        // "1" selects the personal flow, with a confirm button, the personal title and the
        // job-intent row; any other value gets the enterprise title, a next-step button and no
        // job-intent row.
        if (zhucetype.equals("1")) {
            determine.setText("确定");
            titleTitle.setText("个人注册");
            rlQiuzhi.setVisibility(View.VISIBLE);
        } else {
            determine.setText("下一步");
            titleTitle.setText("企业注册");
            rlQiuzhi.setVisibility(View.GONE);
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
        // Binding fills the @BindView fields and wires the @OnClick handler below.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.title_back, R.id.determine, R.id.rb_agree, R.id.tv_guize, R.id.btn_get_code, R.id.ll_choose_type})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rb_agree:
                // Tapping a RadioButton cannot uncheck it, so isAgree drives the state: each tap
                // flips the flag and forces the button to match. isAgree starts true.
                if (isAgree) {
                    rbAgree.setChecked(false);
                    isAgree = !isAgree;
                } else {
                    rbAgree.setChecked(true);
                    isAgree = !isAgree;
                }
                break;
            case R.id.tv_guize:
                // Opens the agreement page in WebXieyiActivity with this URL and tag "0".
                String url = UrlConst.SERVER_ADDRESS + "extras/agreement?id=16";
                startActivity(new Intent(this, WebXieyiActivity.class).putExtra("url", url).putExtra("tag", "0"));
                break;
            case R.id.determine:
                // The first failing check shows its toast and ends the chain; only when every
                // check passes are the values snapshotted and checkCode called.
                if (TextUtils.isEmpty(loginName.getText().toString())) {
                    Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
                } else if (!CheckPhoneNumberUtil.isPhoneNum(loginPhone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(loginCode.getText().toString())) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(loginPassword.getText().toString())) {
                    Toast.makeText(this, "请设置密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(loginPasswordagain.getText().toString())) {
                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                } else if ((loginPassword.length() < 6) || (loginPassword.length() > 12)) {
                    Toast.makeText(this, "密码要属于6-12位字符", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.equals(loginPassword.getText().toString(), loginPasswordagain.getText().toString())) {
                    Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else if (zhucetype.equals("1") && etServiceCategoray.getText().toString().equals("请选择")) {
                    Toast.makeText(this, "请选择工作意向", Toast.LENGTH_SHORT).show();
                } else if (!isAgree) {
                    Toast.makeText(this, "请同意协议", Toast.LENGTH_SHORT).show();
                } else {
                    username = loginName.getText().toString();
                    mobile = loginPhone.getText().toString();
                    password = loginPassword.getText().toString();
                    checkCode();
                }
                break;
            case R.id.btn_get_code:
                // Only the phone format is checked before a code is requested; while the countdown
                // shows, the ticks keep the button unclickable.
                if (!CheckPhoneNumberUtil.isPhoneNum(loginPhone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    getVcode();
                }
                break;
            case R.id.ll_choose_type:
                Intent intent = new Intent(this, ServiceTypeActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("type", "1");

                // The picker always receives an int array under "id": the last selection, or a new
                // empty array on the first open. Request code 1 is what onActivityResult matches.
                if (selectedFlags != null) {
                    bundle.putIntArray("id", selectedFlags);
                    intent.putExtras(bundle);
                } else {
                    selectedFlags = new int[0];
                    bundle.putIntArray("id", selectedFlags);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, 1);
                break;
        }

    }

    private void showTime() {
        // Each call takes one second off the remaining time and posts a single what == 1 message
        // to handler 1000 ms later; it returns at once.
        countdownSeconds--;
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    //获取验证码
    public void getVcode() {
        // Posts the phone number with type "1". A 200 code sets isSend and starts the countdown,
        // any other code shows the server's msg, and a reply that is not JSON is only printed.
        mMProgressDialog.show("请求中");
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", loginPhone.getText().toString());
        data.put("type", "1");
        OkHttpUtil.postSubmitForm(UrlConst.Send_code, data, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                // The dialog is dismissed before parsing, so it closes on every response as well
                // as on failure.
                mMProgressDialog.dismiss();
                LogUtil.e("getVcode--onSuccess--" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("code") == 200) {
                        isSend = true;
                        showTime();

                    } else {
                        Toast.makeText(RegisterActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("uploadvideo--failed--" + data);
            }
        });
    }

    //验证验证码
    public void checkCode() {
        // Sends the phone and the typed code. On 200 the personal flow goes on to register(), and
        // the enterprise flow opens UploadDocumentActivity with the snapshotted username, mobile
        // and password plus the typed referral code.
        mMProgressDialog.show("请求中");
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile", loginPhone.getText().toString());
        data.put("code", loginCode.getText().toString());
        OkHttpUtil.postSubmitForm(UrlConst.Check_code, data, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                LogUtil.e("checkcode--onSuccess--" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("code") == 200) {
                        // Dismissed here even though register() follows; register() posts without
                        // showing the dialog again.
                        mMProgressDialog.dismiss();
                        if (zhucetype.equals("1")) {
                            register();
                        } else {
                            Intent intent = new Intent(RegisterActivity.this, UploadDocumentActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("username", username);
                            bundle.putString("mobile", mobile);
                            bundle.putString("password", password);
                            bundle.putString("tuijian", etTuijian.getText().toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        mMProgressDialog.dismiss();
                        Toast.makeText(RegisterActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("checkcode--failed--" + data);

            }
        });
    }

    //注册
    public void register() {
        // Posts a personal account, user_type "1", with the current field values and chooseIds as
        // "wanted". Validation before this requires the job-intent label to have changed, and only
        // onActivityResult changes it.
        HashMap<String, String> data = new HashMap<>();
        data.put("user_type", "1");
        data.put("mobile", loginPhone.getText().toString());
        data.put("password", loginPassword.getText().toString());
        data.put("username", loginName.getText().toString());
        data.put("invite_code", etTuijian.getText().toString());
        data.put("wanted", chooseIds);
        OkHttpUtil.postSubmitForm(UrlConst.Register, data, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("register--onSuccess--" + data);
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getInt("code") == 200) {
                        // On success the phone is stored under "mobile" in preferences,
                        // AppManager.finishAllActivity is called, and LoginActivity starts with
                        // the phone and password as extras.
                        Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("register_phone", loginPhone.getText().toString());
                        intent.putExtra("register_pwd", loginPassword.getText().toString());
                        PreferenceUtil.setPrefString(RegisterActivity.this, "mobile", loginPhone.getText().toString());
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(intent);

                    } else {
                        Toast.makeText(RegisterActivity.this, object.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("register--failed--" + data);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops the countdown chain at its next tick.
        isSend = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden when the focus is an EditText and the touch
        // falls outside it, then the event is dispatched normally; other actions go to the window
        // first and fall back to onTouchEvent.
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

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only for a focused EditText touched outside its window-relative box. The
        // bounds are strict, so a touch exactly on an edge counts as outside. Example: a 300x48
        // field at (40, 200) keeps the keyboard for x between 40 and 340 and y between 200 and
        // 248, both exclusive; a touch at y 260 hides it.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 1 is handled; 1 is not RESULT_OK (-1). From the
        // picker, chooseIds feeds register, type becomes the label text, nums defaults to -1, and
        // the id array is kept to preselect the next pick.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    chooseIds = data.getStringExtra("chooseIds");
                    type = data.getStringExtra("type");
                    nums = data.getIntExtra("nums", -1);
                    Bundle bundle = data.getExtras();
                    selectedFlags = bundle.getIntArray("id");
                    LogUtil.e(chooseIds);
                    etServiceCategoray.setText(type);
                }
                break;
            default:
                break;
        }
    }
}
