/*
 * Collects a real-name verification: a name, an ID number and two ID card photos, sent together in
 * one multipart post. On open it asks for storage permission and, if granted, clears the picture
 * selector's cache. Each image slot opens the gallery picker and records in whoChoose which slot
 * asked; onActivityResult then stores that slot's compressed path and previews the original image.
 * The submit button checks the four inputs in order and posts only when all are present; success
 * saves is_sm as "1", broadcasts "realname" and closes. A touch outside the focused EditText hides
 * the soft keyboard.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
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
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity {

    @BindView(R.id.title_title)
    TextView titleTitle;
    private String realname;
    private String card_id;
    private String invite_code;
    /**
     * Built once in initView and shown for the upload; both the success and error callbacks
     * dismiss it.
     */
    private MProgressDialog mMProgressDialog;
    private Handler mHandler = new Handler();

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
        return R.layout.activity_realname;
    }

    @BindView(R.id.top_view)
    View topView;

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        RxPermissions permissions = new RxPermissions(this);
        // A refusal only shows a toast; the form and the picker stay usable either way.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(RealNameActivity.this);
                        } else {
                            Toast.makeText(RealNameActivity.this,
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
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @BindView(R.id.et_nickName)
    EditText etNickName;
    @BindView(R.id.et_id_number)
    EditText etIdNumber;
    @BindView(R.id.iv_upload_one)
    ImageView ivUploadOne;
    @BindView(R.id.iv_upload_two)
    ImageView ivUploadTwo;

    @OnClick({R.id.title_back, R.id.btn_determine,
            R.id.iv_upload_one, R.id.iv_upload_two})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_determine:
                // Checks run in this order and stop at the first missing value, so each tap shows
                // at most one toast. Text is not trimmed, so a field holding only spaces passes.
                if (TextUtils.isEmpty(etNickName.getText().toString())) {
                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(etIdNumber.getText().toString())) {
                    Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cardFrontPath)) {
                    Toast.makeText(this, "请上传手持身份证", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(cardBackPath)) {
                    Toast.makeText(this, "请上传身份证背面", Toast.LENGTH_SHORT).show();
                } else
                    realname();
                break;
            case R.id.iv_upload_one:
                // The picker answers through onActivityResult after this click handler has
                // returned, so setting whoChoose on the next line still takes effect before the
                // result is handled.
                chooseImage();
                whoChoose = 1;
                break;
            case R.id.iv_upload_two:
                chooseImage();
                whoChoose = 2;
                break;
        }
    }

    /**
     * Stays -1 until a slot is tapped; a result arriving with any value other than 1 or 2 is
     * neither stored nor previewed.
     */
    private int whoChoose = -1;
    private boolean isAgree = true;

    /**
     * 选图
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    public void chooseImage() {
        // Opens the gallery for exactly one image, with camera capture and compression on and
        // cropping off; the pick comes back to onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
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
                .withAspectRatio(16, 9)
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(true)
                .selectionMedia(selectList)
                .forResult(188);
    }

    /**
     * Set only by a successful pick for that slot; they gate submission and are uploaded as card_z
     * and card_f.
     */
    String cardFrontPath;
    String cardBackPath;

    private String compressPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves cardFrontPath, cardBackPath and both previews unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // Only the first selection is read, since maxSelectNum(1) allows one. The
                    // compressed file is what gets uploaded, while the preview loads the
                    // uncompressed path.
                    compressPath = selectList.get(0).getCompressPath();
                    String path = selectList.get(0).getPath();
                    BitmapFactory.decodeFile(compressPath);
                    RequestOptions options = new RequestOptions().centerCrop();
                    options = options.priority(Priority.HIGH);
                    switch (whoChoose) {
                        case 1:
                            cardFrontPath = compressPath;
                            Glide.with(this).load(path).apply(options).into(ivUploadOne);
                            break;
                        case 2:
                            cardBackPath = compressPath;
                            Glide.with(this).load(path).apply(options).into(ivUploadTwo);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog, then posts the token, name, ID number and both card images as
     * files. Code 200 stores is_sm as "1", broadcasts "realname" and closes. Any other code shows
     * the server message as a long toast and keeps the form. A network error only dismisses the
     * dialog and logs, with no message to the user.
     */
    public void realname() {
        mMProgressDialog.show("请求中");
        OkGo.<String>post(UrlConst.Realname)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("realname", etNickName.getText().toString())
                .params("card_id", etIdNumber.getText().toString())
                .params("realname", etNickName.getText().toString())
                .params("card_z", new File(cardFrontPath))
                .params("card_f", new File(cardBackPath))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("realname", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                Toast.makeText(RealNameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                PreferenceUtil.setPrefString(RealNameActivity.this, "is_sm", "1");
                                Intent intent = new Intent("realname");
                                LocalBroadcastManager.getInstance(RealNameActivity.this).sendBroadcast(intent);
                                finish();
                            } else {
                                Toast.makeText(RealNameActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("realname", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * On ACTION_DOWN it may hide the keyboard, then passes the event through the normal dispatch.
     * Other actions go straight to the window and fall back to onTouchEvent, the same order the
     * default dispatch uses.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /*
         *点击空白区域的事件监听
         */
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // v is null when nothing has focus; isShouldHideInput then returns false, so
            // getWindowToken is never called on null.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies strictly outside
     * its rectangle in window coordinates, so a touch exactly on an edge counts as outside.
     * Example: a field at left 40, top 300, 600 wide and 120 high spans x 40–640 and y 300–420; a
     * touch at (100, 500) is below it, so the keyboard hides.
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
