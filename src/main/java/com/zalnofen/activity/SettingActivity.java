/*
 * Runs the account settings screen. initView loads the saved profile values from preferences into
 * the views and wires the notification switch. Taps open a dialog whose callback posts the change
 * to the server, or start another screen. On a code of 200 each request updates preferences, the
 * matching field and the view. A local "zhifuchange" broadcast updates the pay password row, and a
 * CheckTokenMessage on EventBus starts a logout that shows no progress dialog.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.kyleduo.switchbutton.SwitchButton;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.ExitDialog;
import com.zalnofen.dialog.FeadbackDialog;
import com.zalnofen.dialog.GenderDialog;
import com.zalnofen.dialog.NameDialog;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.AppManager;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.OkHttpUtil;
import com.zalnofen.util.PreferenceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {


    @BindView(R.id.ll_avatars)
    LinearLayout llAvatars;
    @BindView(R.id.logout_bt)
    Button logoutBt;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.avatars_iv)
    CircleImageView avatarsIv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.gender_tv)
    TextView genderTv;
    @BindView(R.id.ll_gender)
    LinearLayout llGender;
    @BindView(R.id.ll_bind)
    LinearLayout llBind;
    @BindView(R.id.ll_change_pass)
    LinearLayout llChangePass;
    @BindView(R.id.ll_code)
    LinearLayout llCode;
    @BindView(R.id.tv_version_name)
    TextView tvVersionName;
    @BindView(R.id.ll_advices)
    LinearLayout llAdvices;
    @BindView(R.id.title_back)
    TextView titleBack;
    /**
     * Original path of the picked image; it is stored but the upload sends compressPath.
     */
    private String path;

    /**
     * Compressed copy of the picked image, sent as the "avatar" file part in Changeimg.
     */
    private String compressPath;
    /**
     * Read once in initView and used only by Changeimg; the other requests read "user_token" from
     * preferences at call time.
     */
    private String token;
    private String avatar;
    /**
     * Gender code from preferences: "0", "1" or "2" pick the label, and it is passed to
     * GenderDialog as the current value.
     */
    private String gender;
    private String type;
    private RequestOptions avatarOptions;

    /**
     * Pay password flag: "0" means none is set yet, so the row shows "set" and opens
     * SetZhifuPassActivity; any other value opens XiugaiZhifuPassActivity.
     */
    private String ispay;
    private MProgressDialog mMProgressDialog;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    private IntentFilter intentFilter;
    /**
     * Passed back to the picker through selectionMedia, so the last picked image is preselected
     * when the gallery opens again.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String username;
    private String open;
    @BindView(R.id.sb_ios)
    SwitchButton sbios;
    @BindView(R.id.tv_zhifu)
    TextView tvZhifu;
    @BindView(R.id.ll_change_zhifu)
    LinearLayout llChangeZhifu;
    @BindView(R.id.v_bind)
    View vBind;
    @BindView(R.id.ll_ziliao)
    LinearLayout llZiliao;
    @BindView(R.id.ll_qiuzhi)
    LinearLayout llQiuzhi;
    private Handler mHandler = new Handler();

    //初始化Dialog
    private void configDialogDefault() {
        // The one progress dialog shared by every request except changenotice; each callback
        // dismisses it before it parses the reply.
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // Touching outside cancels the dialog, so this runs on a cancel too and
                        // drops any pending callbacks and messages on mHandler.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }


    @Override
    public int getLayout() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // The status bar spacer is topView, and the status bar uses dark icons to suit a light
        // page.
        mImmersionBar
                .statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }


    @Override
    public void initView() {
        configDialogDefault();
        // OkHttpUtil is set up here before Changeimg and logout use its post helpers.
        OkHttpUtil.initOkHttp(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("zhifuchange");
        localReceiver = new LocalReceiver();
        // Registered for the activity's whole life; onDestroy removes it.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        avatar = PreferenceUtil.getPrefString(this, "avatar", "");
        token = PreferenceUtil.getPrefString(this, "user_token", "");
        type = PreferenceUtil.getPrefString(this, "user_type", "");
        gender = PreferenceUtil.getPrefString(this, "gender", "");
        ispay = PreferenceUtil.getPrefString(this, "paypassword", "");
        username = PreferenceUtil.getPrefString(this, "username", "");
        open = PreferenceUtil.getPrefString(this, "notice", "");
        nameTv.setText(username);
        LogUtil.e("avatar" + avatar);
        avatarOptions = new RequestOptions().centerCrop();
        // Only this second RequestOptions is used: high priority, with default_pic shown when the
        // load fails, for example when avatar is empty and only PICTURE_ADDRESS is requested.
        avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic);
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + avatar).apply(avatarOptions).into(avatarsIv);

        // Any code other than "0", "1" or "2", including the empty default, leaves the label as
        // the layout set it.
        if (gender.equals("0")) {
            genderTv.setText("保密");
        } else if (gender.equals("1")) {
            genderTv.setText("男");
        } else if (gender.equals("2")) {
            genderTv.setText("女");
        }
        if (ispay.equals("0")) {
            tvZhifu.setText("设置支付密码");
        } else if (ispay.equals("1")) {
            tvZhifu.setText("修改支付密码");
        }

        // User type "2" shows the ziliao row and hides the qiuzhi row; any other value, empty
        // included, does the reverse, so exactly one row is visible.
        if (type.equals("2")) {
            llZiliao.setVisibility(View.VISIBLE);
            llQiuzhi.setVisibility(View.GONE);
        } else {
            llZiliao.setVisibility(View.GONE);
            llQiuzhi.setVisibility(View.VISIBLE);
        }
        // "1" means notices on and "2" means off; the listener is attached after this, so setting
        // the stored state here does not post it back to the server.
        if (open.equals("1")) {
            sbios.setChecked(true);
        } else if (open.equals("2")) {
            sbios.setChecked(false);
        }
        sbios.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                changenotice(isChecked);
            }
        });

    }

    /**
     * Delivered on the main thread because logout touches dialogs and starts an activity; the flag
     * set first stops logout from showing the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        silentLogout = true;
        logout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the check avoids registering twice;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        // If the package lookup throws, the version label is left as the layout set it.
        try {
            String version = getVersionName();
            tvVersionName.setText(version);
        } catch (Exception e) {

        }
    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    /**
     * Every id listed here needs a case below; an id with no case is ignored.
     */
    @OnClick({R.id.ll_avatars, R.id.ll_name, R.id.ll_gender, R.id.ll_change_pass, R.id.ll_change_zhifu, R.id.ll_bind, R.id.ll_ziliao, R.id.ll_qiuzhi,R.id.ll_advices, R.id.logout_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_avatars:
                chooseImage();
                break;
            case R.id.ll_name:
                NameDialog nameDialog = new NameDialog(SettingActivity.this, username);
                nameDialog.show();
                // The window is sized after show(), so wrap-content is applied after the dialog is
                // created; the same pattern is repeated for every dialog below.
                WindowManager.LayoutParams nameLp = nameDialog.getWindow().getAttributes();
                nameLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                nameLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                nameDialog.getWindow().setAttributes(nameLp);
                nameDialog.setListener(new StringListener() {
                    @Override
                    public void onClick(final String content) {
                        changename(content);
                    }
                });
                break;
            case R.id.ll_gender:
                GenderDialog genderDialog = new GenderDialog(SettingActivity.this, gender);
                genderDialog.show();
                WindowManager.LayoutParams genderLp = genderDialog.getWindow().getAttributes();
                genderLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                genderLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                genderDialog.getWindow().setAttributes(genderLp);
                genderDialog.setListener(new StringListener() {
                    @Override
                    public void onClick(final String content) {
                        changegender(content);
                    }
                });
                break;
            case R.id.ll_change_pass:
                Intent intent = new Intent(SettingActivity.this, XiagaiPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_change_zhifu:
                // Only "0" opens the set screen, with tag "1"; once the "zhifuchange" broadcast
                // sets ispay, later taps open the change screen.
                if (ispay.equals("0")) {
                    Intent setPayPassIntent = new Intent(SettingActivity.this, SetZhifuPassActivity.class);
                    setPayPassIntent.putExtra("tag", "1");
                    startActivity(setPayPassIntent);
                } else {
                    Intent changePayPassIntent = new Intent(SettingActivity.this, XiugaiZhifuPassActivity.class);
                    startActivity(changePayPassIntent);
                }

                break;
            case R.id.ll_bind:
                Intent bindIntent = new Intent(SettingActivity.this, BindaccountActivity.class);
                startActivity(bindIntent);
                break;
            case R.id.ll_ziliao:
                Intent ziliaoIntent = new Intent(SettingActivity.this, ZiliaoActivity.class);
                startActivity(ziliaoIntent);
                break;
            case R.id.ll_qiuzhi:
                Intent serviceTypeIntent = new Intent(SettingActivity.this, ServiceTypeXiugaiActivity.class);
                startActivity(serviceTypeIntent);
                break;
            case R.id.ll_advices:
                FeadbackDialog feadbackDialog = new FeadbackDialog(SettingActivity.this);
                feadbackDialog.show();
                WindowManager.LayoutParams feedLp = feadbackDialog.getWindow().getAttributes();
                feedLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                feedLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                feadbackDialog.getWindow().setAttributes(feedLp);
                feadbackDialog.setListener(new StringListener() {
                    @Override
                    public void onClick(final String content) {
                        feedback(content);
                    }
                });
                break;
            case R.id.logout_bt:
                ExitDialog exitDialog = new ExitDialog(SettingActivity.this);
                exitDialog.show();
                WindowManager.LayoutParams exitLp = exitDialog.getWindow().getAttributes();
                exitLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                exitLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                exitDialog.getWindow().setAttributes(exitLp);
                exitDialog.setListener(new ExitListener() {
                    @Override
                    public void onClick() {
                        // A logout started here leaves silentLogout as it is, so the progress
                        // dialog is shown unless a token event has already set the flag.
                        logout();
                    }
                });
                break;
        }
    }

    //选择图片
    public void chooseImage() {
        // Picks one image with compression on and cropping off. Request code 188 must match the
        // case in onActivityResult.
        PictureSelector.create(SettingActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .compressGrade(3)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(false)
                .compress(true)
                .compressMode(2)
                .glideOverride(160, 160)
                .withAspectRatio(1, 1)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(true)
                .selectionMedia(selectList)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and only request code 188 from chooseImage is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // The picker runs in single mode, so the first entry is the one picked image.
                    compressPath = selectList.get(0).getCompressPath();
                    path = selectList.get(0).getPath();
                    Changeimg();
                    break;
            }

        }
    }


    /**
     * Uploads the compressed image as multipart with the token as a form field. On code 200 the
     * server's "data" is the new relative avatar path: it is saved, loaded into the avatar view
     * with PICTURE_ADDRESS as the prefix, and announced to other screens by a local "avatarchange"
     * broadcast.
     */
    public void Changeimg() {
        mMProgressDialog.show("请求中");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        HashMap<String, String> hashMapFile = new HashMap<>();
        hashMapFile.put("avatar", compressPath);

        OkHttpUtil.postFileAnd(UrlConst.ChangeImg, hashMap, hashMapFile, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("Changeimg--onSuccess--" + data);
                try {
                    JSONObject root = new JSONObject(data);
                    if (root.getInt("code") == 200) {
                        Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                        PreferenceUtil.setPrefString(SettingActivity.this, "avatar", root.getString("data"));
                        avatarOptions = new RequestOptions().centerCrop();
                        avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                                .error(R.mipmap.default_pic);
                        Glide.with(SettingActivity.this).load(UrlConst.PICTURE_ADDRESS + root.getString("data")).apply(avatarOptions).into(avatarsIv);
                        // Clears the picker's cache directory once the upload has succeeded.
                        PictureFileUtils.deleteCacheDirFile(SettingActivity.this);
                        Intent intent = new Intent("avatarchange");
                        LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(intent);
                    } else {
                        // Any other code shows the server's "msg"; a body that is not valid JSON
                        // only prints the stack trace, leaving the view unchanged.
                        Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String error) {
                mMProgressDialog.dismiss();
                LogUtil.e("Changeimg--failed--" + error);
            }
        });
    }

    /**
     * Posts the sex code chosen in GenderDialog. On code 200 it saves the code and maps it to a
     * label as initView does, so "2" shows 女. A malformed reply is ignored after the dialog is
     * dismissed.
     */
    public void changegender(final String sex) {
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.ChangeSex)
                .tag(SettingActivity.this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("sex", sex)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("Gender", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                // The label follows the same codes as in initView.
                                PreferenceUtil.setPrefString(SettingActivity.this, "gender", sex);
                                // Reread from preferences so the next GenderDialog opens with the
                                // newly saved code.
                                gender = PreferenceUtil.getPrefString(SettingActivity.this, "gender", "");
                                if (sex.equals("0")) {
                                    genderTv.setText("保密");
                                } else if (sex.equals("1")) {
                                    genderTv.setText("男");
                                } else if (sex.equals("2")) {
                                    genderTv.setText("女");
                                }
                            } else {
                                Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("Gender", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Sends the feedback text; both outcomes show the server's "msg", a success toast staying
     * longer. Nothing is stored locally.
     */
    public void feedback(final String content) {
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.Feedback)
                .tag(SettingActivity.this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("feedback", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("feedback", "onfail: " + response.getException());
                    }
                });

    }

    /**
     * Posts the new username from NameDialog. Preferences, the field and the label change only on
     * code 200; other codes show the server's "msg".
     */
    public void changename(final String name) {
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.changename)
                .tag(SettingActivity.this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("username", name)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("Gender", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                Toast.makeText(SettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                PreferenceUtil.setPrefString(SettingActivity.this, "username", name);
                                // Keeps the field current so the next NameDialog is prefilled with
                                // the new name.
                                username = name;
                                nameTv.setText(name);
                            } else {
                                Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("Gender", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Maps the switch to the notice codes initView reads: checked sends "1" and unchecked sends
     * "2". No progress dialog is shown, and the stored "notice" value changes only on code 200.
     */
    public void changenotice(final Boolean isChecked) {
        String notice;
        if (isChecked) {
            notice = "1";
        } else {
            notice = "2";
        }
        OkGo.<String>post(UrlConst.setnotice)
                .tag(SettingActivity.this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("notice", notice)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("setnotice", "onSuccess: " + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                // Keeps the switch in step with the value the server accepted
                                // before that value is saved.
                                sbios.setChecked(isChecked);
                                if (isChecked) {
                                    PreferenceUtil.setPrefString(SettingActivity.this, "notice", "1");
                                } else {
                                    PreferenceUtil.setPrefString(SettingActivity.this, "notice", "2");
                                }
                            } else {
                                // On a non-200 code, or on a network error, the stored value is
                                // not updated and the switch is not reset.
                                Toast.makeText(SettingActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("setnotice", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Set only by the token event; when true, logout skips showing the progress dialog, and it is
     * never reset in this class.
     */
    boolean silentLogout = false;

    /**
     * Posts the token stored now, which a token refresh may have replaced since initView.
     */
    public void logout() {
        // Calling dismiss later is harmless when the dialog was not shown, so both paths share the
        // same callbacks.
        if (!silentLogout)
            mMProgressDialog.show("请求中");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        OkHttpUtil.postSubmitForm(UrlConst.Logout, hashMap, new OkHttpUtil.OnGetDataListener() {
            @Override
            public void onResponse(String url, String data) {
                mMProgressDialog.dismiss();
                LogUtil.e("logout--onSuccess--" + data);
                try {
                    JSONObject root = new JSONObject(data);
                    // When CheckTokenUtil.getmsg returns 2, the handler stops here and does no
                    // clearing, toast or navigation.
                    if (CheckTokenUtil.getmsg(root, SettingActivity.this) == 2) {
                        return;
                    }
                    if (root.getInt("code") == 200) {
                        // Code 200 clears the default shared preferences, so the token, profile
                        // values and flags read in initView are gone before the login screen
                        // opens.
                        PreferenceUtil.clearPreference(SettingActivity.this, PreferenceManager.getDefaultSharedPreferences(SettingActivity.this));
                        Toast.makeText(SettingActivity.this, "退出成功", Toast.LENGTH_LONG).show();
                        MobclickAgent.onProfileSignOff();
                        // LoginActivity is started before AppManager finishes the tracked
                        // activities, this one included.
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        AppManager.getAppManager().finishAllActivity();
                    } else {
                        Toast.makeText(SettingActivity.this, "退出失败", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String url, String error) {
                mMProgressDialog.dismiss();
                LogUtil.e("logout--failed--" + error);
            }
        });
    }

    // 获取版本号
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表不附加额外标志
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // versionName as set in the app manifest; getPackageInfo throws when the package cannot be
        // found, which initData catches.
        String version = packInfo.versionName;
        return version;
    }


    /**
     * Undoes the registrations made in initView and onStart; the LocalBroadcastManager receiver
     * must be removed here, or it would keep a reference to this finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(localReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 点击输入框以外区域时隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard hides once per gesture, and the touch is
        // then still dispatched as normal.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Returning the normal dispatch result lets the touched view, such as another input
            // box, still receive the press.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {

            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText can keep the keyboard open; with no focused view, or with focus on
        // something else, this returns false and nothing is hidden.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            // Bounds are in window coordinates, the same space as the activity-level event, so the
            // two can be compared directly.
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Strict comparisons count an edge touch as outside. Example: a box at left 40, top
            // 200, width 300, height 80 spans 40–340 by 200–280; a touch at (100, 250) keeps the
            // keyboard, but one at (100, 300) or (340, 250) hides it.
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
     * Inner class so it can update this activity's label and ispay field; it is registered only
     * for "zhifuchange" in initView.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "zhifuchange":
                    // Reloads the flag as well as the label, so the next tap on the pay row goes
                    // to XiugaiZhifuPassActivity.
                    tvZhifu.setText("修改支付密码");
                    ispay = PreferenceUtil.getPrefString(SettingActivity.this, "paypassword", "");
                    break;
            }
        }
    }
}
