/*
 * Scans a QR code, either live through a camera fragment or from a picked gallery image, and looks
 * up the decoded text as a user through a friend-search POST request. initView embeds the capture
 * fragment and builds the progress dialog that searchUser later shows, so it has to run before any
 * scan result arrives. A successful decode from either source goes to searchUser and closes the
 * scanner, and the request's callback then opens a user-detail screen for non-friends or a
 * friend-info screen for friends. A failed camera decode returns a result to the caller instead.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.SearchFriendBean;
import com.zalnofen.util.ImageUtil;
import com.zalnofen.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ZxingActivity extends BaseActivity {

    /**
     * Request code for the gallery picker, matched again in onActivityResult.
     */
    public final static int REQUEST_IMAGE = 112;
    private CaptureFragment captureFragment;
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();
    /**
     * Torch state toggled by the light button; it is static, so the value outlives this activity
     * instance and starts false.
     */
    public static boolean isOpen = false;
    @BindView(R.id.iv_folder)
    ImageView ivFolder;
    @BindView(R.id.iv_light)
    ImageView ivLight;
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.top_view)
    View topView;
    /**
     * Receives decode results from the camera fragment; finish is called straight after the search
     * request is started, so the response is handled while the scanner is already closing.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            searchUser(result);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // Hands the caller result_type 2 with an empty result_string under RESULT_OK, then
            // closes.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("result_type", 2);
            bundle.putString("result_string", "");
            resultIntent.putExtras(bundle);
            ZxingActivity.this.setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    /**
     * Builds the progress dialog searchUser shows; it can be dismissed by touching outside, and
     * any dismissal drops every pending callback and message queued on mHandler.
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
        return R.layout.activity_zxing;
    }


    @Override
    public void initView() {
        ButterKnife.bind(this);
        configDialogDefault();
        /**
         * 第一步 获取 CaptureFragment
         */
        captureFragment = new CaptureFragment();
        /**
         * 第三步 设置布局
         */
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // The callback must be attached before the transaction commits so the fragment reports
        // decodes from its first frame; replace swaps out any fragment already in fl_my_container
        // rather than stacking another.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

    }

    @Override
    public void initData() {

    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // topView stands in for the status bar area, with dark status-bar text.
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }


    @Override
    public void initEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }


    @OnClick({R.id.iv_folder, R.id.iv_light, R.id.title_back})
    public void onViewClicked(View view) {
        // Back closes the screen, the folder icon opens an image picker whose result lands in
        // onActivityResult under REQUEST_IMAGE, and the light icon toggles the torch.
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_folder:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE);

                break;
            case R.id.iv_light:
                // From the initial false state the first tap turns the torch on and shows
                // light_normal, and the next tap turns it off and shows light_selected.
                if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    ivLight.setImageResource(R.mipmap.light_normal);
                    isOpen = true;
                } else {
                    CodeUtils.isLightEnable(false);
                    ivLight.setImageResource(R.mipmap.light_selected);
                    isOpen = false;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code is handled and resultCode is not checked, so a null data
        // intent is the sole guard against a cancelled pick.
        if (requestCode == REQUEST_IMAGE){
            if(data != null){
                Uri uri = data.getData();
                try {
                    // A decoded gallery image is searched like a camera scan, and the screen
                    // closes. A failed decode shows a toast and leaves the scanner open.
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            searchUser(result);
                            finish();
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(ZxingActivity.this, "解析二维码失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception e) {
                    // A path or decode exception is only printed, leaving the scanner open with no
                    // message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the dialog, then posts the scanned text as search with type 2 and the stored
     * user_token, defaulting to "" when none is saved; tag(this) groups the request under this
     * activity.
     */
    public void searchUser(String name) {
        mMProgressDialog.show("查找中");
        OkGo.<String>post(UrlConst.FriendSearch)
                .tag(this)

                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("search", name)
                .params("token", PreferenceUtil.getPrefString(BaseApplication.getApp(), "user_token", ""))
                .params("type", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed before parsing, so it closes on every response
                        // path, including a body that fails to parse.
                        mMProgressDialog.dismiss();
                        Log.e("searchUser", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonobject = new JSONObject(response.body());
                            // A code of 200 with a non-empty data array opens a screen for the
                            // first entry only; 200 with an empty array shows a not-found toast;
                            // any other code shows the server's msg.
                            if (jsonobject.getInt("code") == 200) {
                                if (jsonobject.getJSONArray("data").length() > 0) {
                                    SearchFriendBean searchFriendBean = new Gson().fromJson(response.body(), SearchFriendBean.class);

                                    // isFriend "0" goes to UserDetailActivity with tag "no" and
                                    // the profile fields; any other value goes to
                                    // FriendInfoActivity with the a-prefixed extras and tag "0".
                                    if (searchFriendBean.getData().get(0).getIsFriend().equals("0")) {
                                        Intent intent = new Intent(ZxingActivity.this, UserDetailActivity.class);
                                        intent.putExtra("tag", "no");
                                        intent.putExtra("id", searchFriendBean.getData().get(0).getId());
                                        intent.putExtra("mobile", searchFriendBean.getData().get(0).getMobile());
                                        intent.putExtra("username", searchFriendBean.getData().get(0).getUsername());
                                        intent.putExtra("avatar", searchFriendBean.getData().get(0).getAvatar());
                                        // Up to three entries of files; "" for each one missing.
                                        List<String> files = searchFriendBean.getData().get(0).getFiles();
                                        intent.putExtra("img1", files.size() > 0 ? files.get(0) : "");
                                        intent.putExtra("img2", files.size() > 1 ? files.get(1) : "");
                                        intent.putExtra("img3", files.size() > 2 ? files.get(2) : "");
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(ZxingActivity.this, FriendInfoActivity.class);
                                        intent.putExtra("aid", searchFriendBean.getData().get(0).getId());
                                        intent.putExtra("aavatar", searchFriendBean.getData().get(0).getAvatar());
                                        intent.putExtra("aname", searchFriendBean.getData().get(0).getUsername());
                                        intent.putExtra("tag", "0");
                                        startActivity(intent);
                                    }
                                } else {
                                    Toast.makeText(ZxingActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(ZxingActivity.this, jsonobject.getString("msg"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        // A network failure only logs the exception, so the user sees the dialog
                        // close with no message.
                        Log.e("searchUser", "onfail: " + response.getException());
                    }
                });
    }
}
