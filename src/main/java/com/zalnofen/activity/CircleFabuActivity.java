/*
 * Composes a post with text and up to nine images and sends it to the server as one multipart
 * POST. Tapping the grid's add cell sets whoChoose to 3 and opens the gallery picker with request
 * code 188. onActivityResult then stores the picks in selectList, shows them in the grid and
 * rebuilds imagesList from each item's compressed path. The submit title checks that the text is
 * non-empty and calls fabu, which sends the token, the text and one file parameter per image. A
 * CheckTokenMessage from EventBus, received between onStart and onDestroy, sets tokenRetried and
 * calls fabu again without reshowing the progress dialog.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.zalnofen.adapter.GridImageAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.view.FullyGridLayoutManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleFabuActivity extends BaseActivity {

    //闹心的两个标题
    @BindView(R.id.title_cancle)
    TextView titleCancle;
    @BindView(R.id.title_more)
    TextView titleAdd;
    @BindView(R.id.top_view)
    View topView;


    /**
     * Grid adapter for the chosen images; it is handed onAddPicClickListener, so its add cell
     * opens the picker.
     */
    private GridImageAdapter myAdapter;
    /**
     * Current picker selection. It is passed back to the picker through selectionMedia so earlier
     * picks stay checked, and its size sets how many files fabu attaches.
     */
    private List<LocalMedia> selectList = new ArrayList<>();//选择的图片
    /**
     * Rebuilt from scratch after each selection, so index j here matches index j in selectList;
     * fabu relies on this when it reads imagesList.get(j) for every j below selectList.size().
     */
    private ArrayList<String> imagesList = new ArrayList<String>();//真正上传到服务器的图片

    /**
     * Stays -1 until the add cell is tapped; onActivityResult only updates the grid and imagesList
     * when it is 3.
     */
    private int whoChoose = -1;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.et_content)
    EditText etContent;
    private String path;
    /**
     * Compressed path of the first picked image, written in onActivityResult.
     */
    private String compressPath;

    /**
     * Once onMessageEvent sets it, it stays true, so every later call to fabu on this screen skips
     * showing the progress dialog.
     */
    boolean tokenRetried = false;

    /**
     * Built in configDialogDefault, shown by fabu and dismissed by both of fabu's callbacks.
     */
    private MProgressDialog mMProgressDialog;

    /**
     * Must run before fabu, because fabu calls show on mMProgressDialog; initView calls it first.
     * Closing the dialog, including by a touch outside it, clears every pending callback on
     * mHandler.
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

    private Handler mHandler = new Handler();

    @Override
    public int getLayout() {
        return R.layout.activity_circle_fabu;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // topView serves as the status bar spacer, and dark status bar icons are requested.
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        // Done first so the dialog exists before any submit can happen.
        configDialogDefault();
//        选择图片权限的申请
        RxPermissions permissions = new RxPermissions(this);
        // Asks for write storage permission. When it is granted, the picker's cache directory is
        // emptied of earlier temporary files; when it is refused, a toast tells the user the
        // picker needs it.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(CircleFabuActivity.this);
                        } else {
                            Toast.makeText(CircleFabuActivity.this, getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
//        图片处理
        myAdapter = new GridImageAdapter(CircleFabuActivity.this, onAddPicClickListener);
        // Three columns per row for the chosen images.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(myAdapter);
    }

    /**
     * Runs on the main thread because fabu reads the text field, shows toasts and may start an
     * activity; it resubmits the same text and images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenRetried = true;
        fabu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register as a subscriber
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


    //    选择图片的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled picker leaves selectList, imagesList
        // and the grid as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code passed to forResult in onAddPicClick.
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    compressPath = selectList.get(0).getCompressPath();
                    selectList.get(0).getPath();
                    Bitmap bm = BitmapFactory.decodeFile(compressPath);
                    RequestOptions options = new RequestOptions();
                    options.centerCrop();
                    RequestOptions priority = RequestOptions.priorityOf(Priority.HIGH);

                    // Grid and upload list change only when the picker was opened from the add
                    // cell.
                    switch (whoChoose) {
//                        选择图片的结果,上传到服务器的是imagesList
                        case 3:
                            // 图片选择结果回调
                            selectList = PictureSelector.obtainMultipleResult(data);
                            // notifyDataSetChanged redraws every cell, since a new selection can
                            // add or drop any number of images.
                            myAdapter.setList(selectList);
                            myAdapter.notifyDataSetChanged();
//                          加到图片的list中
                            imagesList.clear();
                            // The picker runs with compress(true), so each item's compressed path
                            // is the one uploaded; picking 4 images gives 4 paths in pick order.
                            for (int l = 0; l < selectList.size(); l++) {
                                imagesList.add(selectList.get(l).getCompressPath());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    }


    @OnClick({R.id.title_cancle, R.id.title_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
//            发表提交
            case R.id.title_more:
                // Text is required even when images are chosen; an empty field shows a toast and
                // nothing is sent.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    Toast.makeText(CircleFabuActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                fabu();
                break;
            case R.id.title_cancle:
                // Leaves without sending; the selection is discarded with the screen.
                finish();
                break;
        }
    }

    /**
     * 添加图片按钮的点击事件
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Set before the picker opens so onActivityResult knows the result belongs to the
            // image grid.
            whoChoose = 3;
            // Opens the image gallery for 1 to 9 images in multiple-choice mode, with camera, GIFs
            // and compression on and cropping off. The result comes back to onActivityResult under
            // code 188.
            PictureSelector.create(CircleFabuActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .imageSpanCount(3)
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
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
                    .freeStyleCropEnabled(false)
                    .openClickSound(false)
                    .selectionMedia(selectList)
                    .forResult(188);
        }
    };


    /**
     * Builds one POST to UrlConst.Circle_fabu, tagged with this activity, carrying the stored
     * user_token (an empty string if none is stored), the text, and files[0] through files[n-1]
     * for n images. With 3 images the keys are files[0], files[1] and files[2].
     */
    public void fabu() {
        // Skipped on a token retry, when the earlier request's onSuccess has already dismissed the
        // dialog.
        if (!tokenRetried) {
            mMProgressDialog.show("请求中");
        }
        PostRequest<String> request = OkGo.<String>post(UrlConst.Circle_fabu)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("content", etContent.getText().toString());
        // With no images, only the token and the text are sent.
        if (selectList.size() > 0) {
            //        提交服务器的图片
            for (int j = 0; j < selectList.size(); j++) {
                request.params("files[" + j + "]", new File(imagesList.get(j)));
            }
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed before the reply is parsed, so it closes whatever the outcome.
                mMProgressDialog.dismiss();
                Log.e("cfabu", "onSuccess: " + response.body());
                try {
                    JSONObject object = new JSONObject(response.body());
//                token检测
                    int checked = CheckTokenUtil.getmsg(object, CircleFabuActivity.this);
                    if (checked == 2) {
                    } else {
                        // On code 200 the server's msg is shown, the circle list is told to
                        // refresh, FriendCircleActivity is started, this screen finishes and the
                        // picker cache is emptied.
                        if (object.getInt("code") == 200) {
                            Toast.makeText(CircleFabuActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            // Delivered only inside the app, to receivers registered with
                            // LocalBroadcastManager for the action refreshcircle.
                            LocalBroadcastManager.getInstance(CircleFabuActivity.this).sendBroadcast(new Intent("refreshcircle"));

                            Intent intent = new Intent(CircleFabuActivity.this, FriendCircleActivity.class);
                            startActivity(intent);
                            finish();
                            PictureFileUtils.deleteCacheDirFile(CircleFabuActivity.this);
                            return;
                        } else {
                            // For any other code the server's msg is shown and the screen stays
                            // open, so the user can submit again.
                            Toast.makeText(CircleFabuActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (
                        JSONException e) {
                }


            }

            @Override
            public void onError(Response<String> response) {
                // A failed request only closes the dialog and logs the exception; the text and
                // images stay in place for another attempt.
                mMProgressDialog.dismiss();
                Log.e("cfabu", "onSuccess: " + response.getException());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind resolves each @BindView id in the current content view, so the layout
        // has to be in place by then.
        super.onCreate(savedInstanceState);
        //注入控件,传入当前activity,使得注入的控件必须在布局中存在
        ButterKnife.bind(this);
    }

    //    输入法的隐藏
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event checks the keyboard; it is hidden before the touched view receives
        // the event, which then goes through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {//把操作放在用户点击的时候
            View v = getCurrentFocus();      //得到当前页面的焦点,ps:有输入框的页面焦点一般会被输入框占据
            if (isShouldHideInput(v, ev)) { //判断用户点击的是否是输入框以外的区域
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   //获取输入法管理器
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //隐藏输入法
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other events go to the window's view tree first and reach onTouchEvent only when no view
        // consumed them, the same order Activity uses.
        return onTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏输入法
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch falls outside its
        // rectangle; touches exactly on an edge count as outside because the comparisons are
        // strict. For a field at left 20, top 100, sized 300 by 50, a touch at x=150, y=120 keeps
        // the keyboard, while y=160 hides it.
        if ((v != null) && (v instanceof EditText)) { //判断得到的焦点控件是否包含EditText
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],           //得到输入框在屏幕中上下左右的位置
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right      //判断焦点位置坐标是否在输入框以外，如果是则返回true，否则返回false
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框则返回false
                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on a view that is not an EditText, leaves the keyboard alone.
        return false;
    }
}
