/*
 * Final registration step: collects a license name, a license number and one license image. It
 * posts them with the mobile, password, username and invite code handed over in the starting
 * Intent, as a single multipart request. Tapping the image opens PictureSelector under request
 * code 188, and onActivityResult keeps the compressed file path and previews the original.
 * register() checks the inputs in a fixed order before building the request. On a response code of
 * 200 it clears the picture cache, stores the mobile, closes the open activities and opens the
 * login screen. Taps outside a focused EditText hide the soft keyboard.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.AppManager;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocumentActivity extends BaseActivity {


    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.iv_upload_three)
    ImageView ivUploadThree;
    @BindView(R.id.rb_agree)
    RadioButton rbAgree;
    @BindView(R.id.et_projects)
    EditText etProjects;
    @BindView(R.id.et_work_card_number)
    EditText etWorkCardNumber;
    private String username;
    private String mobile;
    private String password;


    private Handler mHandler = new Handler();
    private MProgressDialog mMProgressDialog;

    /**
     * Builds a fresh progress dialog on every call; register() calls it before each request. The
     * user can close it by tapping outside, and dismissing it removes every callback and message
     * queued on mHandler.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(() -> mHandler.removeCallbacksAndMessages(null))
                .build();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_upload_document;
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
        // Asks for storage write permission at startup. When it is granted, PictureSelector's
        // cache directory is emptied. When it is refused, a short toast with the
        // picture_jurisdiction string is shown.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(UploadDocumentActivity.this);
                        } else {
                            Toast.makeText(UploadDocumentActivity.this,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        imagesList = new ArrayList<>();
    }

    @Override
    public void initData() {
        titleTitle.setText("上传证件");
        // The credentials and the invite code (tuijian) come from the previous screen's Intent and
        // are copied into the request unchanged in register(), where tuijian is sent as
        // invite_code.
        username = getIntent().getStringExtra("username");
        mobile = getIntent().getStringExtra("mobile");
        password = getIntent().getStringExtra("password");
        tuijian = getIntent().getStringExtra("tuijian");
        LogUtil.e("username = " + username + " \nmobile = " + mobile + " \ntuijian = " + tuijian);
    }


    @Override
    public void initEvents() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.title_back, R.id.iv_upload_three, R.id.rb_agree, R.id.tv_guize, R.id.tv_last_step, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_guize:
                String url = UrlConst.SERVER_ADDRESS + "extras/agreement?id=16";
                startActivity(new Intent(UploadDocumentActivity.this, WebXieyiActivity.class).putExtra("url", url)
                        .putExtra("tag", "0")
                );
                break;
            case R.id.tv_register:
                register();
                break;
            case R.id.rb_agree:
                // A RadioButton cannot be unchecked by tapping it again, so isAgree is flipped by
                // hand and the button is set to match. isAgree starts true, so the first tap
                // clears it, and register() then stops at the agreement check.
                if (isAgree) {
                    rbAgree.setChecked(false);
                    isAgree = isAgree ? false : true;
                } else {
                    rbAgree.setChecked(true);
                    isAgree = isAgree ? false : true;
                }
                break;
            case R.id.iv_upload_three:
                chooseImage();
                // whoChoose is set after chooseImage() returns, which is still in time. The picker
                // runs as a separate activity, and its result reaches onActivityResult only later,
                // where case 3 routes it to the license image.
                whoChoose = 3;
                break;
            case R.id.tv_last_step:
                finish();
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the gallery for exactly one image, with camera capture and compression on. 188 is the
     * request code onActivityResult matches. Passing selectList back in shows the image chosen
     * last time as already selected.
     */
    public void chooseImage() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)// 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .compressGrade(3)// luban压缩档次
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMode(2)// 压缩模式
                .glideOverride(160, 160)// 显示分辨率，注意：只有在Glide 加载图片大小才有效，单位像素 px
                .withAspectRatio(16, 9)// 裁剪比例
                .hideBottomControls(false)// 是否显示底部控件 uCrop unCrop
                .isGif(true)// 是否显示gif图片
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(true)// 是否开启点击声音 true or false
                .selectionMedia(selectList)// 传入已选图片
                .forResult(188);

    }


    /**
     * Mirrors the agreement RadioButton; register() sends nothing while it is false.
     */
    private boolean isAgree = true;
    /**
     * Which upload slot the next picker result belongs to. It is -1 until the image is tapped, and
     * only 3 is handled.
     */
    private int whoChoose = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves licensePath and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // Only the first entry is read, since the picker allows exactly one image. The
                    // list is kept so the next picker opens with it preselected.
                    selectList = PictureSelector.obtainMultipleResult(data);
                    compressPath = selectList.get(0).getCompressPath();
                    // The compressed file is what gets uploaded, while the preview loads the
                    // original path.
                    String path = selectList.get(0).getPath();
                    BitmapFactory.decodeFile(compressPath);
                    RequestOptions options = new RequestOptions().centerCrop();
                    options = options.priority(Priority.HIGH);
                    switch (whoChoose) {
                        case 3:
                            // licensePath is the file sent as "license" in register().
                            licensePath = compressPath;
                            Glide.with(this)
                                    .load(path)
                                    .apply(options)
                                    .into(ivUploadThree);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Null until a pick succeeds; register() rejects the form while it is empty.
     */
    private String licensePath;

    private List<LocalMedia> selectList = new ArrayList<>();


    String tuijian;
    private String compressPath;
    private ArrayList<String> imagesList;
    private String areaId;

    /**
     * Checks in this order: license name, license number, license image, agreement. It stops at
     * the first failure with a toast and sends nothing. Only when all four pass is the dialog
     * shown and the request built.
     */
    public void register() {
        if (TextUtils.isEmpty(etProjects.getText().toString())) {
            ToastUtil.showShort(UploadDocumentActivity.this, "请输入名称");
            return;
        }
        if (TextUtils.isEmpty(etWorkCardNumber.getText().toString())) {
            ToastUtil.showShort(UploadDocumentActivity.this, "请输入执照号");
            return;
        }
        if (TextUtils.isEmpty(licensePath)) {
            ToastUtil.showShort(UploadDocumentActivity.this, "请上传营业执照");
            return;
        }
        if (!isAgree) {
            ToastUtil.showShort(UploadDocumentActivity.this, "请同意协议");
            return;
        }

        configDialogDefault();
        mMProgressDialog.show("请求中");
        // Both text fields are read again here rather than reused from the checks, and user_type
        // is always sent as "2".
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("username", username);
        params.put("invite_code", tuijian);
        params.put("user_type", "2");
        params.put("license_name", etProjects.getText().toString());
        params.put("license_no", etWorkCardNumber.getText().toString());
        PostRequest<String> postRequest = OkGo.<String>post(UrlConst.Register)
                .tag(this);

        postRequest.params(params);

        // The chosen image is attached as the multipart file part "license"; its path was already
        // checked non-empty above.
        postRequest.params("license", new File(licensePath));
        LogUtil.e("licensepath" + licensePath);


        // Both callbacks dismiss the progress dialog first, so it closes whatever the outcome.
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                String responseinfo = response.body();
                Log.e("register", "onSuccess: " + responseinfo);
                try {
                    JSONObject jsonObject = new JSONObject(responseinfo);
                    int code = jsonObject.getInt("code");

                    // Success is code 200 in the JSON body. Any other code shows the body's msg as
                    // a long toast and leaves the form filled in for another try.
                    if (code == 200) {

                        // On success the picker cache is cleared and the mobile is saved under the
                        // "mobile" preference key. Every activity tracked by AppManager is then
                        // finished, and LoginActivity is started with register_phone and
                        // register_pwd extras.
                        PictureFileUtils.deleteCacheDirFile(UploadDocumentActivity.this);
                        Toast.makeText(UploadDocumentActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(UploadDocumentActivity.this, LoginActivity.class);
                        intent.putExtra("register_phone", mobile);
                        intent.putExtra("register_pwd", password);
                        PreferenceUtil.setPrefString(UploadDocumentActivity.this,
                                "mobile", mobile);
                        AppManager.getAppManager().finishAllActivity();
                        startActivity(intent);
                    } else {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(UploadDocumentActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }

            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();

                Log.e("TAG", "onSuccess: " + response.getException());
            }
        });


    }

    /**
     * On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
     * lands outside it, and then the event is dispatched normally. Other actions go to the window
     * first and then to onTouchEvent, the same two steps Activity.dispatchTouchEvent takes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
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
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
     *
     * @param v     当前点击事件所在的View
     * @param event 点击事件
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Both bounds are strict. An EditText at left 40, top 300, 600 wide and 120 high spans x
        // 40..640 and y 300..420. A tap at (100, 350) returns false and keeps the keyboard, while
        // (100, 500) or a tap exactly on x 40 returns true. A null or non-EditText focus returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


}
