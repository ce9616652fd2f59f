/*
 * Acts as the launch screen, which decides whether the user goes to a guide, a splash page or the
 * main screen. initView starts the JPush library and reads the app's versionName and the stored
 * "user_token". It then requires coarse location permission. With the permission granted, a stored
 * token is traded for a new one through refresh(). With no token, the handler is sent message 1
 * after a 1.5 s delay. Message 1 reads a per-version flag: a version not yet marked calls
 * getsplash(), which marks it, and a marked version opens MainActivity. The same token check
 * repeats in onRestart, in the permission callback and in the dialog's quit button.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.RefreshTokenBean;
import com.zalnofen.entity.SplashBean;
import com.zalnofen.util.ExampleUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {


    /**
     * Action code stored in the TagAliasBean that setAlias builds and hands to
     * TagAliasOperatorHelper.
     */
    public static final int ACTION_SET = 2;
    /**
     * Set from the package's versionName in initView. It is used both as the SharedPreferences
     * file name and as the key inside that file, so each app version keeps its own first-launch
     * flag.
     */
    String version;
    /**
     * Cached once in initView. onRestart, onRequestPermissionsResult and the dialog's quit button
     * branch on this cached value, while refresh() and setAlias read the preference store again.
     */
    String token, tag;
    @BindView(R.id.top_view)
    View topView;

    /**
     * Routes the delayed messages sent after the welcome delay or after refresh(). Case 1 chooses
     * between the first-launch flow and MainActivity, and case 2 opens LoginActivity. Each case
     * finishes this activity once another has been started, except when case 1 hands off to
     * getsplash().
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SharedPreferences pref = getSharedPreferences(version, MODE_PRIVATE);
                    // The default "1" means this version has never been marked. getsplash() writes
                    // "0" on every path, so the next launch of the same version goes straight to
                    // MainActivity.
                    String entry = pref.getString(version, "1");
                    if (entry.equals("1")) {
                        getsplash();
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                case 2:
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    @Override
    public int getLayout() {
        return R.layout.welcome_layout;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {

        // JPush is set up before any routing, so it is ready when setAlias can be reached from
        // refresh().
        initJpush();
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        version = info.versionName;
        token = PreferenceUtil.getPrefString(this, "user_token", "");

        // Request code 200. The user's answer arrives in onRequestPermissionsResult, which
        // continues the same routing.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},200);
        } else {
            if (TextUtils.isEmpty(token)) {
                // The 1500 ms delay keeps the welcome layout visible before handler case 1 runs.
                handler.sendEmptyMessageDelayed(1, 1500);
            } else {
                refresh();
            }
        }

    }
    @Override
    protected void onRestart() {
        // Runs again when the activity comes back to the front, for example after the app settings
        // screen opened by startAppSettings. The permission is rechecked and routing resumes on
        // the token cached in initView.
        super.onRestart();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},200);
        } else {
            if (TextUtils.isEmpty(token)) {
                handler.sendEmptyMessageDelayed(1, 1500);
            } else {
                refresh();
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    /**
     * Trades the stored token for a new one. On code 200 the new token is saved and the alias is
     * set. Any other code clears the default SharedPreferences. A network error, or an answer that
     * can't be read, keeps the old token and still sets the alias. Each of these routes after 1 s.
     */
    public void refresh() {
        Map<String, String> params = new HashMap<String, String>();
        // The token is read from the store here rather than from the cached field.
        params.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));

        OkGo.<String>post(UrlConst.Refresh_token)
                .tag(this)
                .params(params)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // the body carries the new token, so it is not logged
                        LogUtil.e("welcome--onSuccess--");
                        JSONObject json;
                        try {
                            json = new JSONObject(response.body());
                            // The code is read with org.json before Gson maps the body. A body
                            // that is not JSON, or that has no "code", throws JSONException and is
                            // handled by onError.
                            if (json.getInt("code") == 200) {
                                RefreshTokenBean bean = new Gson().fromJson(response.body(), RefreshTokenBean.class);
                                // Overwrites "user_token" with the new value before setAlias.
                                // setAlias only acts when this stored token is non-empty.
                                PreferenceUtil.setPrefString(WelcomeActivity.this, "user_token", bean.getData().getToken());
                                setAlias();
                                handler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                // Clears the default SharedPreferences through PreferenceUtil. No
                                // alias is set on this path, but routing still goes to handler
                                // case 1.
                                PreferenceUtil.clearPreference(WelcomeActivity.this, PreferenceManager.getDefaultSharedPreferences(WelcomeActivity.this));
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Calling onError directly gives an unreadable answer the same
                            // handling as a network failure: set the alias and route after 1 s.
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, "onfail: " + response.getException());
                        setAlias();
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

        // The dialog is shown when the permission is still missing, or when grantResults is empty,
        // which Android uses for an interrupted request. Otherwise routing continues exactly as in
        // initView.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || grantResults.length <= 0){
            showMissingPermissionDialog();
        }else{
            if (TextUtils.isEmpty(token)) {
                handler.sendEmptyMessageDelayed(1, 1500);
            } else {
                refresh();
            }
        }


    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog(){
        // The dialog can't be dismissed by back or an outside tap (setCancelable(false)), so the
        // user must choose. Quit continues routing without the permission. Settings leaves for the
        // app details screen, and onRestart retries on return.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.help);
        builder.setMessage(R.string.string_help_text);

        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (TextUtils.isEmpty(token)) {
                    handler.sendEmptyMessageDelayed(1, 1500);
                } else {
                    refresh();
                }
            }
        });

        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });

        builder.setCancelable(false);

        builder.show();
    }

    private static final String PACKAGE_URL_SCHEME = "package:";
    /**
     * 启动应用的设置
     */
    private void startAppSettings(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form "package:" followed by this app's package name, which points
        // the details screen at this app.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + getPackageName()));
        startActivity(intent);
    }

    private void initJpush() {
        init();
        setPushTime();
    }

    private void init() {
        // 初始化 JPush
        JPushInterface.init(getApplicationContext());
    }
    private static final String TAG = "TAG";

    private void setAlias() {

        // The alias is registered only while a token is stored. After a failed refresh the old
        // token is still there, so the alias is still set.
        if (!(PreferenceUtil.getPrefString(this, "user_token", "").equals(""))) {
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();

            tagAliasBean.action = ACTION_SET;
            // The shared static counter is raised before the call, so each alias request carries a
            // new sequence number.
            TagAliasOperatorHelper.sequence++;
            // Uses the device ID from ExampleUtil as the push alias.
            tagAliasBean.alias = ExampleUtil.getDeviceId(getApplicationContext());
            LogUtil.e("idd-----------" + tagAliasBean.alias);
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
        }
    }

    private void setPushTime() {

        // Builds day numbers 1 through 7 and passes them to JPush's setPushTime with the hours 23
        // and 1.
        Set<Integer> days = new HashSet<Integer>();
        days.add(1);
        days.add(2);
        days.add(3);
        days.add(4);
        days.add(5);
        days.add(6);
        days.add(7);
        JPushInterface.setPushTime(getApplicationContext(), days, 23, 1);
    }


    /**
     * Code 200 sends every entry's name to GuideActivity as "imgs". Any other code opens
     * SplashActivity with "data" as "url". A network error, or an answer that can't be read, opens
     * SplashActivity with no url. Every path marks this version as seen before finishing.
     */
    public void getsplash() {
        Map<String, String> params = new HashMap<String, String>();
        OkGo.<String>post(UrlConst.splash)
                .tag(this)
                .params(params)
                .execute(new com.lzy.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("welcome--onSuccess--" + response.body());
                        JSONObject json;
                        try {
                            json = new JSONObject(response.body());
                            // On code 200, each entry's name in "data" is collected in order into
                            // "imgs" and sent to GuideActivity as a Serializable ArrayList.
                            if (json.getInt("code") == 200) {
                                SplashBean bean = new Gson().fromJson(response.body(), SplashBean.class);
                                ArrayList<String> imgs = new ArrayList<String>();
                                for (int i = 0; i < bean.getData().size(); i++) {
                                    String url = bean.getData().get(i).getName();
                                    imgs.add(url);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("imgs", imgs);
                                Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                LogUtil.e("URL" + UrlConst.PICTURE_ADDRESS + json.getString("data"));

                                // Writes "0" under this version with commit(), so the flag is
                                // stored before finish() and the next handler case 1 skips this
                                // flow.
                                SharedPreferences pref = getSharedPreferences(version, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(version, "0");
                                editor.commit();
                                finish();

                            } else {
                                // If "data" is missing, getString throws JSONException before
                                // SplashActivity starts. The catch then falls through to onError,
                                // which opens SplashActivity with no "url".
                                startActivity(new Intent(WelcomeActivity.this, SplashActivity.class).putExtra("url", json.getString("data")));
                                SharedPreferences pref = getSharedPreferences(version, MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString(version, "0");
                                editor.commit();
                                finish();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(response);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e(TAG, "onfail: " + response.getException());

                        // Opens SplashActivity without a url extra and still marks the version as
                        // seen, so a failed request is not retried on the next launch of this
                        // version.
                        startActivity(new Intent(WelcomeActivity.this, SplashActivity.class));
                        SharedPreferences pref = getSharedPreferences(version, MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString(version, "0");
                        editor.commit();
                        finish();
                    }
                });
    }
}
