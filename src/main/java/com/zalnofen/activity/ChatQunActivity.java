/*
 * Runs one group conversation screen: it shows cached rows from the local ChatQunDaoOpe store at
 * once, then replaces them with a page of server history fetched over HTTP. Commands such as
 * inroom, send9g, get9g and outroom are built as JSON, framed by ByteBaoUtil.getbyte and written
 * to the socket output stream shared through BaseApplication on its executor. Incoming socket
 * traffic arrives as sticky SocketMessage events and is forwarded to the main-thread handler,
 * which appends rows to the adapter and caches them. Media and location thumbnails are first
 * uploaded over HTTP, and the returned data string becomes the message content. initView must run
 * before getMessages, because getMessages uses the adapter and streams that initView sets up.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.maning.mndialoglibrary.MProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.adapter.ChatQunMsgAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.entity.Chatqun;
import com.zalnofen.db.manage.ChatQunDaoOpe;
import com.zalnofen.entity.ChatMsgEntity;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.MsgHistoryqunBean;
import com.zalnofen.entity.MsgQunBean;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.listener.HongbaoListener;
import com.zalnofen.util.ByteBaoUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.ChatInputViewq;
import com.zalnofen.view.VoiceRecorderView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatQunActivity extends BaseActivity {
    @BindView(R.id.title_more)
    TextView titleMore;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.inputView)
    ChatInputViewq chatInputView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.voice_recorder)
    VoiceRecorderView voiceRecorderView;
    /**
     * Copied from BaseApplication in initView; every send path checks it for null and shows a
     * toast instead of writing when there is no connection.
     */
    OutputStream outputStream;
    InputStream inputStream;
    /**
     * Holds the last frame built by any send path; each path copies it into a final local before
     * queuing, so the queued write sends that call's frame even if another send rebuilds this
     * field before the executor runs it.
     */
    byte[] allbytes;
    private String aavatar;
    private String aid;
    private String aname;
    /**
     * Set from the red packet result intent in onActivityResult; "0" is sent as bonus_type "2" and
     * any other value as "1".
     */
    String bonus_type;
    private ExecutorService executorService;
    private IntentFilter intentFilter;
    private String is_edit;
    private LocalBroadcastManager localBroadcastManager;
    private LocalReceiver localReceiver;
    /**
     * Amount from the last red packet result; reused as the amount on the local echo of the own
     * red packet and on its cache row.
     */
    String money;
    String msgid;
    private String path;
    private String path1;
    private String title;
    private String userid;
    /**
     * Row offset for cache and history paging; getMessages resets it to 0 and each pull-to-refresh
     * adds 10, so after two pulls the cache is read from offset 20.
     */
    private int start = 0;
    private int whoChoose = -1;
    private Runnable inroomRunnable;
    private Runnable sendRunnable;
    private Runnable outroomRunnable;
    private Socket socket;
    private boolean isRun = true;
    /**
     * Backing list handed to the adapter in initView; rows are added and cleared only through
     * adapter methods.
     */
    private List<ChatMsgEntity> list = new ArrayList<>();//消息实体的集合
    ChatQunMsgAdapter adapter;
    /**
     * Last JSON command text built by a send path before it is framed into allbytes.
     */
    private String strWrite;
    private ArrayList<String> imagesList = new ArrayList<>();

    /**
     * Position in the picked image list of the next file msgUploadduo uploads; reset to 0 when a
     * pick result arrives and when the chain finishes.
     */
    private int uploadIndex = 0;
    /**
     * Pending callbacks on this handler are dropped when the progress dialog is dismissed.
     */
    private Handler mHandler = new Handler();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private String num;
    private MProgressDialog mMProgressDialog;

    /**
     * Builds the single progress dialog that every upload method shows and dismisses; it is called
     * from initView, so it exists before any upload starts. Touching outside cancels it, and its
     * dismiss listener clears mHandler.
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
        return R.layout.activity_chatqun;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initView() {
        // Sets the application code to 2; the SocketMessage subscriber below accepts only events
        // whose code is 2.
        BaseApplication.getApp().setCode(2);
        Log.e("LogUtil", "ChatQun: = 2");
        configDialogDefault();

        titleMore.setVisibility(View.VISIBLE);
        // Group id from the launching intent; it is the group_id of every command, the key of
        // cache queries and the room_id of inroom.
        aid = getIntent().getStringExtra("aid");

        // Current user id from preferences, or an empty string when none is stored; used as the
        // cache owner (zjId) and as the cache query filter.
        userid = PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", "");

        num = getIntent().getStringExtra("num");
        is_edit = getIntent().getStringExtra("is_edit");
        title = getIntent().getStringExtra("title");
        // is_edit must be present in the intent, because equals is called on it; "0" replaces the
        // passed title with a fixed one, and in both branches the member count is appended in
        // parentheses, for example "Team(8)".
        if (is_edit.equals("0")) {
            title = "群聊";
            titleTitle.setText(title + "(" + num + ")");
        } else {
            titleTitle.setText(title + "(" + num + ")");
        }

        // Both streams and the executor are read once here; sends later use these references
        // rather than asking the application again.
        outputStream = BaseApplication.getApp().getOs();
        inputStream = BaseApplication.getApp().getIs();
        executorService = BaseApplication.getApp().getExecutorService();
        // The attach panel receives the refresh layout and the two static arrays, whose icons and
        // labels pair by index.
        chatInputView.initView(this, refreshLayout, itemNamesSingle, itemIconsSingle);
        chatInputView.setInputViewLisenter(new ChatQunActivity.MyInputViewLisenter());
        // Any touch on the message list hides the keyboard and collapses the input panels;
        // returning false leaves the touch to the RecyclerView so scrolling still works.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                return false;
            }
        });
        adapter = new ChatQunMsgAdapter(this, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        // Pulling down moves the offset 10 rows further back and reads that page from the local
        // cache only; getcache then prepends it and stops the refresh spinner.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                start = start + 10;
                getcache();
            }
        });
        // Tapping a red packet sends get9g with the message id, the packet sender as auser_id and
        // the group id; the claim result comes back as a from9g socket message handled in handler.
        adapter.setListener(new HongbaoListener() {
            @Override
            public void onClick(String id, String userid) {
                LogUtil.e("hbid--" + id);
                if (outputStream == null) {
                    ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                } else {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                        jsonObject.put("cmd", "get9g");
                        jsonObject.put("auser_id", userid);
                        jsonObject.put("msg_id", id);
                        jsonObject.put("group_id", aid);
                        strWrite = jsonObject.toString();
                        byte[] bytes = strWrite.getBytes();
                        allbytes = ByteBaoUtil.getbyte(bytes);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Copies the frame so the runnable writes this packet even if another send
                    // replaces allbytes first.
                    final byte[] frame = allbytes;
                    sendRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                outputStream.write(frame);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    executorService.execute(sendRunnable);
                }
            }
        });
        // Local broadcasts from other screens can close this screen, update the member count or
        // show a new group name; the receiver is unregistered in onDestroy.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("chatqunfinish");
        intentFilter.addAction("refreshqunnum");
        intentFilter.addAction("qunnamefinish");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
        // When the list's bottom edge moves up, for example from 1800 to 1100 as the keyboard
        // opens, the list scrolls to the last row after 100 ms so the newest message stays in view
        // once the relayout settles.
        rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    rv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rv.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Receives events from the chat input view and turns them into sends, pickers and child
     * screens.
     */
    private class MyInputViewLisenter implements ChatInputViewq.InputViewLisenter {

        @Override
        public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {

            // Recording is handled by the recorder view; on completion the file is uploaded as
            // type "3" together with its duration, which msgUploadvoice sends as the amount field.
            return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    LogUtil.e("path" + voiceFilePath + voiceTimeLength);
                    msgUploadvoice(voiceFilePath, "3",voiceTimeLength);
                }
            });
        }

        @Override
        public void onSendButtonClicked(String content) {
            // The local echo is queued on the handler before the frame is written, so the own
            // message appears without waiting for the server; app_msg_id is sent as the fixed
            // value "1".
            Message msg = new Message();

            if (outputStream == null) {
                ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
            } else {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                    jsonObject.put("cmd", "send9g");
                    jsonObject.put("group_id", aid);
                    jsonObject.put("type", "1");
                    jsonObject.put("content", content);
                    jsonObject.put("app_msg_id", "1");
                    strWrite = jsonObject.toString();

                    byte[] bytes = strWrite.getBytes();
                    allbytes = ByteBaoUtil.getbyte(bytes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Code 1929 makes the handler add an own text row and cache it as type "1".
                msg.what = 1929;
                msg.obj = content;
                handler.sendMessage(msg);
                final byte[] frame = allbytes;
                sendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            outputStream.write(frame);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };

                executorService.execute(sendRunnable);
            }
        }

        @Override
        public boolean onEditTextLongClick() {
            return false;
        }

        @Override
        public void onEditTextUp() {

        }

        @Override
        public void onAlbumItemClicked() {
            // Album opens the multi-image picker; its result returns with request code 188.
            chooseImage();
        }

        @Override
        public void onPhotoItemClicked() {
        }

        @Override
        public void onLocationItemClicked() {

        }

        @Override
        public void onVideoItemClicked() {
            // Video checks runtime permissions first and opens CameraActivity only when they are
            // all held.
            getPermissions();
        }

        @Override
        public void onCallItemClicked() {

        }

        @Override
        public void onFileItemClicked() {

        }

        @Override
        public void onRedPackageItemClicked() {

        }

        @Override
        public void onTransferItemClicked() {

        }

        @Override
        public void onHongbaoItemClicked() {
            // A stored pay password flag of "0" sends the user to SettingActivity through a
            // dialog; any other value, including the empty default when nothing is stored, opens
            // FahongbaoActivity with request code 1, whose result comes back with result code 1.
            if (PreferenceUtil.getPrefString(ChatQunActivity.this, "paypassword", "").equals("0")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChatQunActivity.this);
                alertDialog.setTitle("请设置密码");
                alertDialog.setMessage("请到设直接界面设置密码");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ChatQunActivity.this.startActivity(new Intent(ChatQunActivity.this, SettingActivity.class));
                    }
                });
                alertDialog.setNegativeButton("取消", null);
                AlertDialog alert = alertDialog.create();
                alert.show();
            } else {

                Intent intent = new Intent(ChatQunActivity.this, FahongbaoActivity.class);
                intent.putExtra("aid", aid);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onzhuangzhangItemClicked() {
            // Location needs storage write permission; a missing grant is requested with code 300,
            // and onRequestPermissionsResult opens SendLocationActivity when it is granted.
            if (ContextCompat.checkSelfPermission(ChatQunActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ChatQunActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                Intent intent = new Intent(ChatQunActivity.this, SendLocationActivity.class);
                // Request code 2 pairs with result code 22 in onActivityResult, which handles the
                // chosen location.
                startActivityForResult(intent, 2);
            }
        }

    }

    /**
     * Attach panel icons and label resources, paired by index.
     */
    private static int[] itemIconsSingle = {R.mipmap.album, R.mipmap.camera, R.mipmap.red_envelope, R.mipmap.positioning};
    private static int[] itemNamesSingle = {R.string.attach_xiangce, R.string.attach_paishe, R.string.attach_hongbao, R.string.attach_video_call};

    /**
     * Opens the gallery for one to five images with compression on and the camera tile off; the
     * current selection is passed back in as preselected, and the result returns with request code
     * 188.
     */
    public void chooseImage() {
        PictureSelector.create(ChatQunActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(5)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .compressGrade(3)
                .isCamera(false)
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
                .openClickSound(false)
                .selectionMedia(selectList)
                .forResult(188);
    }

    /**
     * Picked media from the last gallery result; msgUploadduo reads compressed paths from it and
     * it is cleared when the upload chain finishes or msgUpload sends an image.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String compressPath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Most branches test only the result code set by the child screen, so any request whose
        // child returns 1, 101 or 102 takes that branch; the location branch also requires request
        // code 2.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    compressPath = selectList.get(0).getCompressPath();
                    BitmapFactory.decodeFile(compressPath);
                    new RequestOptions()
                            .centerCrop();
                    RequestOptions.priorityOf(Priority.HIGH);
                    // Uploading starts from the first picked image, with every picked image sent
                    // as type "2".
                    selectList = PictureSelector.obtainMultipleResult(data);
                    uploadIndex = 0;
                    msgUploadduo(selectList, "2");
                    LogUtil.e("imgsize" + imagesList.size());
                    break;
            }
        } else if (resultCode == 1) {
            // Red packet result: the keyboard is hidden, then the packet is sent as send9g type
            // "5" with amount and num taken from the result intent and empty content.
            chatInputView.hideSoftInput();
            chatInputView.interceptBackPress();
            money = data.getStringExtra("money");
            bonus_type = data.getStringExtra("bonus_type");

            if (outputStream == null) {
                ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
            } else {
                // appmsgid is one more than the id of the first row queryid returns, or 1 when the
                // cache is empty; a first id of 41 gives "42".
                List<Chatqun> chats = ChatQunDaoOpe.queryid();
                long appmsgid;
                if (chats.size() > 0) {
                    appmsgid = chats.get(0).getId() + 1;
                } else {
                    appmsgid = 1;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                    jsonObject.put("cmd", "send9g");
                    jsonObject.put("group_id", aid);
                    jsonObject.put("type", "5");
                    jsonObject.put("app_msg_id", appmsgid + "");
                    // bonus_type comes from the result intent and must not be null, since equals
                    // is called on it.
                    if (bonus_type.equals("0")) {
                        jsonObject.put("bonus_type", "2");
                    } else {
                        jsonObject.put("bonus_type", "1");
                    }
                    // No local row is added here; the own packet is shown when the server pushes
                    // it back as a from9g message from user "0".
                    jsonObject.put("amount", data.getStringExtra("money"));
                    LogUtil.e("money" + data.getStringExtra("money"));
                    jsonObject.put("num", data.getStringExtra("num"));
                    LogUtil.e("num" + data.getStringExtra("num"));
                    jsonObject.put("content", "");
                    strWrite = jsonObject.toString();
                    byte[] bytes = strWrite.getBytes();
                    allbytes = ByteBaoUtil.getbyte(bytes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final byte[] frame = allbytes;
                sendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            outputStream.write(frame);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                executorService.execute(sendRunnable);
            }
        } else if (resultCode == 101) {
            // Result 101 uploads the returned file as an image message of type "2".
            String path = data.getStringExtra("path");
            msgUpload(path, "2");
        } else if (resultCode == 102) {
            // Result 102 uploads the returned file as a video message of type "4"; msgUpload adds
            // the extra type form field for it.
            String path = data.getStringExtra("path");
            LogUtil.e("video----------" + path);
            msgUpload(path, "4");
        } else if (requestCode == 2 && resultCode == 22) {//位置发送回调
            // Location fields are read from the result extras; msgUploadlocation uploads the
            // thumbnail and sends longitude, latitude, address and the uploaded thumbnail's data
            // joined by commas.
            final String longitude = data.getExtras().getString("lng");
            final String latitude = data.getExtras().getString("lat");
            final String address = data.getExtras().getString("address");
            final String path = data.getExtras().getString("thumbnailPath");
            String content = longitude + "," + latitude + "," + address + "," + path;

            msgUploadlocation(longitude, latitude, address, path, "6");
        }
    }

    /**
     * Request code for the three camera permissions; a full grant opens CameraActivity with
     * request code 100.
     */
    private final int GET_PERMISSION_REQUEST = 100;
    private final int GET_PERMISSION_REQUEST2 = 200;

    /**
     * On API 23 and later all three permissions (storage, audio, camera) are requested together if
     * any one is missing; on older versions permissions are granted at install, so the camera
     * screen opens directly.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA},
                        GET_PERMISSION_REQUEST);
            } else {
                startActivityForResult(new Intent(this, CameraActivity.class), 100);
            }

        } else {
            startActivityForResult(new Intent(this, CameraActivity.class), 100);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int size = 0;
        if (requestCode == GET_PERMISSION_REQUEST) {
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
                if (!writeGranted) {
                    size++;
                }
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                if (size == 0) {
                    startActivityForResult(new Intent(this, CameraActivity.class), 100);
                }
            }
        } else if (requestCode == GET_PERMISSION_REQUEST2 && grantResults.length >= 2) {
            int writeResult = grantResults[0];
            boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;
            if (!writeGranted) {
                size++;
            }
            int recordPermissionResult = grantResults[1];
            boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
            if (!recordPermissionGranted) {
                size++;
            }
        } else if (requestCode == 300 && grantResults.length >= 1) {
            int recordPermissionResult = grantResults[0];
            boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
            if (!recordPermissionGranted) {
                size++;
            }
            if (size == 0) {
                Intent intent = new Intent(this, SendLocationActivity.class);
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void initData() {
        getMessages();
    }

    /**
     * setIntent makes later getIntent calls return the new extras, and the group and title are
     * read from them before messages are reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        aid = intent.getStringExtra("aid");
        num = intent.getStringExtra("num");
        is_edit = intent.getStringExtra("is_edit");
        title = is_edit.equals("0") ? "群聊" : intent.getStringExtra("title");
        titleTitle.setText(title + "(" + num + ")");
        getMessages();
    }

    @Override
    public void initEvents() {
    }

    @OnClick({R.id.title_back, R.id.title_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
            chatInputView.hideSoftInput();
            chatInputView.interceptBackPress();
                finish();
                break;
            case R.id.title_more:
                Intent intent = new Intent(this, QunliaoDetailActivity.class);
                intent.putExtra("id", aid);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the first cached page in place of the rows shown, starts the server history request,
     * and announces entry with "inroom" (room_type "2", room_id aid). Runs again after a
     * CheckTokenMessage and on a new intent.
     */
    private void getMessages() {
        // Resetting start to 0 makes getcache read the newest page and makes addMsgCache append
        // instead of prepend.
        start = 0;
        adapter.clearData();
        adapter.notifyDataSetChanged();
        getcache();
        getHistory();
        // This scroll runs on the cached rows only; the history request is asynchronous, and
        // addMsgToList scrolls again once the server page arrives.
        rv.scrollToPosition(adapter.getItemCount() - 1);
        if (outputStream != null) {

            // The inroom command is built and written on the executor thread, so the socket write
            // stays off the main thread.
            inroomRunnable = new Runnable() {
                @Override
                public void run() {
                    if (outputStream == null) {
                        ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                            jsonObject.put("cmd", "inroom");
                            jsonObject.put("room_type", "2");
                            jsonObject.put("room_id", aid);
                            String strWrite = jsonObject.toString();
                            byte[] bytes = strWrite.getBytes();
                            byte[] allbytes = ByteBaoUtil.getbyte(bytes);
                            outputStream.write(allbytes);

                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            BaseApplication.getApp().getExecutorService().execute(inroomRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further socket events reaching this screen; isRun and both runnable
        // fields are cleared.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacks(sendRunnable);
        handler.removeCallbacks(inroomRunnable);
        isRun = false;
        inroomRunnable = null;
        sendRunnable = null;
        // outroom is queued on the shared application executor, so it can still run after this
        // screen is gone; it reads the outputStream field that this activity captured.
        outroomRunnable = new Runnable() {
            @Override
            public void run() {
                if (outputStream == null) {
                    ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                        jsonObject.put("cmd", "outroom");
                        String strWrite = jsonObject.toString();
                        byte[] bytes = strWrite.getBytes();
                        byte[] allbytes = ByteBaoUtil.getbyte(bytes);
                        outputStream.write(allbytes);

                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        BaseApplication.getApp().getExecutorService().execute(outroomRunnable);
        // Unregisters the receiver registered in initView; each initView registration is matched
        // by this single unregister.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketMessage event) {
        if (event.getCode() == 2) {
            Message msg = new Message();
            msg.what = 291;

            msg.obj = event.getContent();

            handler.sendMessage(msg);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenChecked = true;
        getMessages();
    }

    /**
     * Main-thread dispatcher keyed by what: 291 is raw socket JSON, 1929 an own text echo, 2, 3, 4
     * and 6 own image, voice, video and location echoes, and 888 opens a red packet detail. The
     * media codes equal the type strings that the upload methods pass through Integer.parseInt.
     * Each own-echo branch appends a row, scrolls to the end and caches the row through
     * addchatsend.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            if (msg.what == 291) {
                LogUtil.e("s:" + msg.obj.toString());
                String str = msg.obj.toString();
                try {
                    // Login and error commands are dropped here; text that is not JSON only prints
                    // a stack trace and still reaches the Gson parse below.
                    JSONObject root = new JSONObject(str);
                    String cmd = root.getString("cmd");
                    if (cmd.equals("login")) {
                        return;
                    }
                    if (root.getString("cmd").equals("error")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MsgQunBean msgBean = new Gson().fromJson(msg.obj.toString(), MsgQunBean.class);
                // A payload containing the text "22code" only has its code read and is otherwise
                // ignored.
                if (str.contains("22code")) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        jsonObject.getInt("code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msgBean.getCmd().equals("from9g")) {//群聊
                    // A type "5" message from user "0" addressed to this account as auser_id is a
                    // red packet notice. One carrying a code is a claim result; one without a code
                    // is the server's copy of a packet this user sent.
                    if (msgBean.getUserId().equals("0") && msgBean.getType().equals("5") && msgBean.getAuserId().equals(PreferenceUtil.getPrefString(ChatQunActivity.this, "userid", ""))) {
                        if (str.contains("code")) {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // Code 200 with content not containing the self-claim text only
                                // marks the packet through adapter.markOpened. Code 0 with the
                                // sold-out content, or content containing the self-claim text,
                                // also marks it and opens QunHongbaoDetailActivity for that msg
                                // id.
                                if (jsonObject.getInt("code") == 200 & !msgBean.getContent().contains("你成功领取")) {//抢红包成功
                                    adapter.markOpened(jsonObject.getString("msg_id"));
                                } else if (jsonObject.getInt("code") == 0 && jsonObject.getString("content").equals("红包已被抢完")) {
                                    adapter.markOpened(jsonObject.getString("msg_id"));
                                    Intent intent = new Intent(ChatQunActivity.this, QunHongbaoDetailActivity.class);
                                    intent.putExtra("id", msgBean.getMsgId());
                                    startActivity(intent);
                                } else if (msgBean.getContent().contains("你成功领取")) {//抢了自己红包
                                    adapter.markOpened(jsonObject.getString("msg_id"));
                                    Intent intent = new Intent(ChatQunActivity.this, QunHongbaoDetailActivity.class);
                                    intent.putExtra("id", msgBean.getMsgId());
                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {//推送自己的红包
                            // The own packet row uses the server's msg_id and app_msg_id, bonus
                            // status "0" and the amount from the last red packet result, and is
                            // cached as type "5" with that msg id.
                            final String msg_id = msgBean.getMsgId();
                            final String app_msg_id = msgBean.getApp_msg_id();
                            LogUtil.e("msgid=" + msg_id);
                            ChatMsgEntity chatMsgEntity = new ChatMsgEntity("5", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", "", false, money, msg_id, "0", "", app_msg_id);
                            adapter.addData(chatMsgEntity);
                            adapter.notifyDataSetChanged();
                            chatInputView.hideSoftInput();
                            chatInputView.interceptBackPress();
                            rv.scrollToPosition(adapter.getItemCount() - 1);
                            addchatsend(msg, "5", msg_id);
                        }
                    } else if (msgBean.getGroupId().equals(aid) && !msgBean.getUserId().equals(PreferenceUtil.getPrefString(ChatQunActivity.this, "userid", ""))) {
                        // appmsgid uses the same rule as elsewhere: the first queried row's id
                        // plus one, or 1 for an empty cache; it is computed before addchatqun
                        // inserts this message.
                        List<Chatqun> chats = ChatQunDaoOpe.queryid();
                        long appmsgid;
                        if (chats.size() > 0) {
                            appmsgid = chats.get(0).getId() + 1;
                        } else {
                            appmsgid = 1;
                        }
                        // The fifth argument is true for rows from other users; the local echoes
                        // pass false, and the cache mappers pass true when the row's user differs
                        // from the current user.
                        ChatMsgEntity chatMsgEntity = new ChatMsgEntity(msgBean.getType(), msgBean.getAvatar(), System.currentTimeMillis() / 1000L + "", msgBean.getContent(), true, "", msgBean.getMsgId(), "", msgBean.getUserId(), appmsgid + "");
                        adapter.addData(chatMsgEntity);
                        adapter.notifyDataSetChanged();
                        rv.scrollToPosition(adapter.getItemCount() - 1);
                        addchatqun(msgBean);
                    }
                }
            } else if (msg.what == 1929) {
                // Own text echo: the avatar comes from preferences and the time is the current
                // Unix time in seconds, for example 1700000000.
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity("1", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", msg.obj.toString(), false, "", "", "", "", "");
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(adapter.getItemCount() - 1);
                addchatsend(msg, "1", "");
            } else if (msg.what == 2) {
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity("2", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", msg.obj.toString(), false, "", "", "", "", "");
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                rv.scrollToPosition(adapter.getItemCount() - 1);
                addchatsend(msg, "2", "");
            } else if (msg.what == 4) {
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity("4", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", msg.obj.toString(), false, "", "", "", "", "");
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                addchatsend(msg, "4", "");
                rv.scrollToPosition(adapter.getItemCount() - 1);
            } else if (msg.what == 3) {
                // Voice echo: the uploaded file's data is the content and the duration string
                // travels in the amount slot, as addchatsend stores it.
                String path = msg.getData().getString("path");
                String info = msg.getData().getString("length");
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity("3", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", path, false, info, "", "", "", "");
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                addchatsend(msg, "3", "");
                rv.scrollToPosition(adapter.getItemCount() - 1);
            } else if(msg.what == 6){
                // Location echo; the content is the comma-joined longitude, latitude, address and
                // thumbnail data built in msgUploadlocation.
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity("6", PreferenceUtil.getPrefString(ChatQunActivity.this, "avatar", ""), System.currentTimeMillis() / 1000L + "", msg.obj.toString(), false, "", "", "", "", "");
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                chatInputView.hideSoftInput();
                chatInputView.interceptBackPress();
                rv.scrollToPosition(adapter.getItemCount() - 1);
                addchatsend(msg, "6", "");
            }else if (msg.what == 888) {
                // Opens the group red packet detail for the msg_id in the message bundle.
                Bundle data = msg.getData();
                String msg_id = data.getString("msg_id");
                Intent intent = new Intent(ChatQunActivity.this, QunHongbaoDetailActivity.class);
                intent.putExtra("id", msg_id);
                startActivity(intent);
            }
        }
    };
    boolean tokenChecked = false;

    /**
     * Requests 10 history rows from offset start. On code 200, rows from user "0" with the
     * sold-out content are marked in the adapter and removed. The remaining rows replace the list
     * (the cached page shown first) and are also written to the local cache.
     */
    private void getHistory() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(this, "user_token", ""));
        hashMap.put("group_id", aid);
        hashMap.put("start", "" + start);
        hashMap.put("limit", "10");

        OkGo.<String>post(UrlConst.SingleMessagegroup)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        LogUtil.e("grouphistory--onSuccess--" + response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (root.getInt("code") == 200) {
                                MsgHistoryqunBean msgHistoryBean = new Gson().fromJson(response.body(), MsgHistoryqunBean.class);
                                // After a removal, i-- keeps the index on the row that shifted
                                // into slot i. With rows A, X, B and X sold-out at index 1, X is
                                // removed, i drops to 0 and then rises to 1, so B is still
                                // checked.
                                for (int i = 0; i < msgHistoryBean.getData().size(); i++) {
                                    if (msgHistoryBean.getData().get(i).getUserId().equals("0") && msgHistoryBean.getData().get(i).getContent().equals("你的红包已被抢完")) {
                                        adapter.markOpened(msgHistoryBean.getData().get(i).getMsg_id());
                                        msgHistoryBean.getData().remove(i);
                                        i--;
                                    }
                                }
                                // Rows shown from this page get app message ids counting up from
                                // appmsgid; 42 gives 42, 43 and so on in addMsgToList.
                                List<Chatqun> chats = ChatQunDaoOpe.queryid();
                                long appmsgid;
                                if (chats.size() > 0) {
                                    appmsgid = chats.get(0).getId() + 1;
                                } else {
                                    appmsgid = 1;
                                }
                                // the server's page takes the place of the cached one shown first
                                adapter.clearData();
                                addMsgToList(msgHistoryBean.getData(), appmsgid + "");
                                insertchatqun(msgHistoryBean);
                            } else {
                                // A non-200 reply shows the server's msg text and leaves the
                                // cached rows on screen.
                                ToastUtil.showShort(ChatQunActivity.this, root.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The spinner is stopped on failure too, so a pull-to-refresh does not
                        // stay stuck when the request fails.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                        Log.e("grouphistory", "onfail: " + response.getException());
                    }

                });
    }

    /**
     * Maps every history row to a cache row. zjId is the current user id, which the cache query
     * filters on together with the group id. The cached msgId comes from getId(), not getMsg_id().
     * A row this account has cached already is not stored again.
     */
    public void insertchatqun(MsgHistoryqunBean msgHistoryBean) {
        for (int i = 0; i < msgHistoryBean.getData().size(); i++) {
            Chatqun chat = new Chatqun();
            chat.setMsgId(msgHistoryBean.getData().get(i).getId());
            chat.setUserId(msgHistoryBean.getData().get(i).getUserId());
            chat.setZjId(userid);
            chat.setGroupId(aid);
            chat.setAvatar(msgHistoryBean.getData().get(i).getAvatar());
            chat.setType(msgHistoryBean.getData().get(i).getType());
            chat.setAmount(msgHistoryBean.getData().get(i).getAmount());
            chat.setContent(msgHistoryBean.getData().get(i).getContent());
            chat.setBonusStatus(msgHistoryBean.getData().get(i).getBonusStatus());
            chat.setFinishTime(msgHistoryBean.getData().get(i).getFinishTime());
            chat.setCreateTime(msgHistoryBean.getData().get(i).getCreateTime());
            // has checks the owner and message id pair, so a row already cached for this account
            // is not inserted again.
            if (!ChatQunDaoOpe.has(userid, chat.getMsgId())) {
                ChatQunDaoOpe.insertData(chat);
            }
        }
    }

    /**
     * Caches an incoming message from another member with bonus status "0", an empty finish time
     * and the current time in seconds; unlike insertchatqun it performs no duplicate check.
     */
    public void addchatqun(MsgQunBean msgBean) {
        Chatqun chat = new Chatqun();
        chat.setMsgId(msgBean.getMsgId());
        chat.setUserId(msgBean.getUserId());
        chat.setZjId(userid);
        chat.setGroupId(aid);
        chat.setAvatar(msgBean.getAvatar());
        chat.setType(msgBean.getType());
        chat.setAmount(msgBean.getAmount());
        chat.setContent(msgBean.getContent());
        chat.setBonusStatus("0");
        chat.setFinishTime("");
        chat.setCreateTime(System.currentTimeMillis() / 1000 + "");
        ChatQunDaoOpe.insertData(chat);
    }

    /**
     * Caches an own sent message according to type. Types 1, 2, 4 and 6 store msg.obj as content
     * with an empty msg id; type 3 stores the path as content and the duration as amount from the
     * bundle; type 5 stores the server msg id with money as amount. Any other type stores nothing.
     * For types 1, 2, 4 and 6, msg.obj must be non-null.
     */
    public void addchatsend(Message msg, String type, String msgid) {
        if (type.equals("1") || type.equals("2") || type.equals("4")|| type.equals("6")) {
            Chatqun chat = new Chatqun();
            chat.setMsgId("");
            chat.setUserId(PreferenceUtil.getPrefString(this, "userid", ""));
            chat.setZjId(userid);
            chat.setGroupId(aid);
            chat.setAvatar(PreferenceUtil.getPrefString(this, "avatar", ""));
            chat.setType(type);
            chat.setAmount("");
            chat.setContent(msg.obj.toString());
            chat.setBonusStatus("0");
            chat.setFinishTime("");
            chat.setCreateTime(System.currentTimeMillis() / 1000 + "");
            ChatQunDaoOpe.insertData(chat);
        } else if (type.equals("3")) {
            String path = msg.getData().getString("path");
            String info = msg.getData().getString("length");
            Chatqun chat = new Chatqun();
            chat.setMsgId("");
            chat.setUserId(PreferenceUtil.getPrefString(this, "userid", ""));
            chat.setZjId(userid);
            chat.setGroupId(aid);
            chat.setAvatar(PreferenceUtil.getPrefString(this, "avatar", ""));
            chat.setType(type);
            chat.setAmount(info);
            chat.setContent(path);
            chat.setBonusStatus("0");
            chat.setFinishTime("");
            chat.setCreateTime(System.currentTimeMillis() / 1000 + "");
            ChatQunDaoOpe.insertData(chat);
        } else if (type.equals("5")) {
            Chatqun chat = new Chatqun();
            chat.setMsgId(msgid);
            chat.setUserId(PreferenceUtil.getPrefString(this, "userid", ""));
            chat.setZjId(userid);
            chat.setGroupId(aid);
            chat.setAvatar(PreferenceUtil.getPrefString(this, "avatar", ""));
            chat.setType(type);
            chat.setAmount(money);
            chat.setContent("");
            chat.setBonusStatus("0");
            chat.setFinishTime("");
            chat.setCreateTime(System.currentTimeMillis() / 1000 + "");
            ChatQunDaoOpe.insertData(chat);
        }
    }

    /**
     * Reads the page at the current offset for this user and group, flips its order with
     * Collections.reverse before display, and stops the refresh spinner whether or not rows were
     * found.
     */
    public void getcache() {
        List<Chatqun> chats = ChatQunDaoOpe.query(userid, aid, start);
        LogUtil.e("SIZE1" + chats.size());
        Collections.reverse(chats);
        addMsgCache(chats);
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * At offset 0 rows are appended. Otherwise row i is inserted at position i, so an older page
     * a, b, c lands at positions 0, 1, 2 in the same order above the existing rows. Rows from the
     * current user show the avatar stored in preferences, and the last field is the cache row id.
     * The scroll to position 10 keeps the view near the seam of a 10-row page.
     */
    private void addMsgCache(List<Chatqun> chats) {
        if (start == 0) {
            for (int i = 0; i < chats.size(); i++) {
                adapter.addData(new ChatMsgEntity(chats.get(i).getType(), chats.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")) ? PreferenceUtil.getPrefString(this, "avatar", "") : chats.get(i).getAvatar(), chats.get(i).getCreateTime(), chats.get(i).getContent(), !chats.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")),
                        chats.get(i).getAmount(), chats.get(i).getMsgId(), chats.get(i).getBonusStatus(), chats.get(i).getUserId(), chats.get(i).getId() + ""));
                adapter.notifyDataSetChanged();
            }
        } else {
            for (int i = 0; i < chats.size(); i++) {
                adapter.addDatatofirst(new ChatMsgEntity(chats.get(i).getType(), chats.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")) ? PreferenceUtil.getPrefString(this, "avatar", "") : chats.get(i).getAvatar(), chats.get(i).getCreateTime(), chats.get(i).getContent(), !chats.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")),
                        chats.get(i).getAmount(), chats.get(i).getMsgId(), chats.get(i).getBonusStatus(), chats.get(i).getUserId(), chats.get(i).getId() + ""), i);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(10);
            }
        }
    }

    /**
     * Appends server rows in order and gives row i the app message id base plus i, so base "42"
     * yields "42", "43", "44"; own rows take the avatar stored in preferences. The list then
     * scrolls to the last row.
     */
    private void addMsgToList(List<MsgHistoryqunBean.DataBean> messages, String appmsgid) {
        for (int i = 0; i < messages.size(); i++) {
            adapter.addData(new ChatMsgEntity(messages.get(i).getType(), messages.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")) ? PreferenceUtil.getPrefString(this, "avatar", "") : messages.get(i).getAvatar(), messages.get(i).getCreateTime(), messages.get(i).getContent(), !messages.get(i).getUserId().equals(PreferenceUtil.getPrefString(this, "userid", "")),
                    messages.get(i).getAmount(), messages.get(i).getMsg_id(), messages.get(i).getBonusStatus(), messages.get(i).getUserId(), Long.parseLong(appmsgid) + i + ""));
            adapter.notifyDataSetChanged();
        }
        rv.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Reacts to the three actions registered in initView.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "chatqunfinish":
                    // Closes this screen when another screen asks it to.
                    finish();
                    break;
                case "refreshqunnum":
                    // Updates the stored member count and redraws the title with the stored title.
                    num = intent.getStringExtra("num");
                    titleTitle.setText(title + "(" + num + ")");
                    break;
                case "qunnamefinish":
                    // The new name is only displayed; title is not changed, so a later count
                    // refresh redraws the title with the earlier name.
                    String name = intent.getStringExtra("name");
                    titleTitle.setText(name + "(" + num + ")");
                    break;
            }
        }
    }

    /**
     * Uploads one file as the multipart "file" field, adding type=1 for type "4". On code 200 the
     * picker cache is deleted, image selections are cleared, and send9g goes out with the returned
     * data as content and app_msg_id "1". The echo uses what = Integer.parseInt(type), so type "4"
     * reaches handler branch 4. A non-200 reply shows the server msg; JSON errors in the reply are
     * caught without a message.
     */
    public void msgUpload(String path, final String type) {
        mMProgressDialog.show("请求中");
        PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload)
                .tag(this)
                .params("file", new File(path));
        if (type.equals("4")) {
            request.params("type", "1");
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onSuccess: " + response.body());
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        PictureFileUtils.deleteCacheDirFile(ChatQunActivity.this);
                        if (type.equals("2")) {
                            selectList.clear();
                        }
                        if (outputStream == null) {
                            ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                                jsonObject.put("cmd", "send9g");
                                jsonObject.put("group_id", aid);
                                jsonObject.put("type", type);
                                jsonObject.put("content", root.getString("data"));
                                jsonObject.put("app_msg_id", "1");
                                strWrite = jsonObject.toString();

                                byte[] bytes = strWrite.getBytes();
                                allbytes = ByteBaoUtil.getbyte(bytes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            // The type string doubles as the handler code, so only types with a
                            // matching branch (2, 3, 4, 6) produce an echo.
                            msg.what = Integer.parseInt(type);
                            msg.obj = root.getString("data");
                            handler.sendMessage(msg);
                            final byte[] frame = allbytes;
                            sendRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        outputStream.write(frame);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            executorService.execute(sendRunnable);
                        }
                    } else {
                        Toast.makeText(ChatQunActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onfail: " + response.getException());
            }
        });
    }

    /**
     * Voice variant of msgUpload: the uploaded file's data is sent as content and the duration as
     * amount. The echo carries both in a Bundle under "path" and "length", because handler branch
     * 3 and addchatsend read them from there, not from msg.obj.
     */
    public void msgUploadvoice(String path, final String type, final int length) {
        mMProgressDialog.show("请求中");
        PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload)
                .tag(this)
                .params("file", new File(path));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onSuccess: " + response.body());
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        PictureFileUtils.deleteCacheDirFile(ChatQunActivity.this);
                        if (outputStream == null) {
                            ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                                jsonObject.put("cmd", "send9g");
                                jsonObject.put("group_id", aid);
                                jsonObject.put("type", type);
                                jsonObject.put("content", root.getString("data"));
                                jsonObject.put("amount", length + "");
                                strWrite = jsonObject.toString();

                                byte[] bytes = strWrite.getBytes();
                                allbytes = ByteBaoUtil.getbyte(bytes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            msg.what = Integer.parseInt(type);
                            Bundle data = new Bundle();
                            data.putString("path", root.getString("data"));
                            data.putString("length", length + "");
                            msg.setData(data);
                            handler.sendMessage(msg);
                            final byte[] frame = allbytes;
                            sendRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        outputStream.write(frame);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            executorService.execute(sendRunnable);
                        }
                    } else {
                        Toast.makeText(ChatQunActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onfail: " + response.getException());
            }
        });
    }
    /**
     * Uploads the map thumbnail, then sends content made of longitude, latitude, address and the
     * uploaded file's data joined by commas. The same string is echoed, so the sent message, the
     * local row and the cache row match. For example, 116.4, 39.9 and an address give
     * "116.4,39.9,<address>,<data>".
     */
    public void msgUploadlocation(final String jin,final String wei,final String address,String path, final String type) {
        mMProgressDialog.show("请求中");
        PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload)
                .tag(this)
                .params("file", new File(path));
        if (type.equals("4")) {
            request.params("type", "1");
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onSuccess: " + response.body());
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        PictureFileUtils.deleteCacheDirFile(ChatQunActivity.this);
                        if (outputStream == null) {
                            ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                                jsonObject.put("cmd", "send9g");
                                jsonObject.put("group_id", aid);
                                jsonObject.put("type", type);
                                jsonObject.put("content", jin+","+wei+","+address+","+root.getString("data"));
                                strWrite = jsonObject.toString();

                                byte[] bytes = strWrite.getBytes();
                                allbytes = ByteBaoUtil.getbyte(bytes);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message msg = new Message();
                            msg.what = Integer.parseInt(type);
                            msg.obj = jin+","+wei+","+address+","+root.getString("data");
                            handler.sendMessage(msg);
                            final byte[] frame = allbytes;
                            sendRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        outputStream.write(frame);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            executorService.execute(sendRunnable);
                        }
                    } else {
                        Toast.makeText(ChatQunActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Response<String> response) {
                mMProgressDialog.dismiss();
                Log.e("msgUpload", "onfail: " + response.getException());
            }
        });
    }

    /**
     * Uploads the picked images one at a time. Each success increments uploadIndex and calls this
     * method again, so files go out in selection order. Once uploadIndex reaches the list size,
     * the index resets to 0, selectList is cleared and the picker cache is deleted. A non-200
     * reply, a parse error or a network error ends the chain and leaves uploadIndex on the item
     * that failed until the next pick.
     */
    public void msgUploadduo(final List<LocalMedia> list, final String type) {
        // A list that is empty or fully uploaded ends the chain here; a single picked image
        // therefore takes two calls, one upload and one cleanup.
        if (uploadIndex >= list.size()) {
            uploadIndex = 0;
            selectList.clear();
            PictureFileUtils.deleteCacheDirFile(this);
        } else {
            mMProgressDialog.show("请求中");
            PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload)
                    .tag(this)
                    .params("file", new File(list.get(uploadIndex).getCompressPath()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    mMProgressDialog.dismiss();
                    Log.e("msgUpload", "onSuccess: " + response.body());
                    try {
                        JSONObject root = new JSONObject(response.body());
                        if (root.getInt("code") == 200) {
                            // With no connection the chain stops here after a toast, without
                            // advancing uploadIndex.
                            if (outputStream == null) {
                                ToastUtil.showShort(ChatQunActivity.this, "服务器异常");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                                    jsonObject.put("cmd", "send9g");
                                    jsonObject.put("group_id", aid);
                                    jsonObject.put("type", type);
                                    jsonObject.put("content", root.getString("data"));
                                    strWrite = jsonObject.toString();

                                    byte[] bytes = strWrite.getBytes();
                                    allbytes = ByteBaoUtil.getbyte(bytes);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Message msg = new Message();
                                msg.what = Integer.parseInt(type);
                                msg.obj = root.getString("data");
                                handler.sendMessage(msg);
                                final byte[] frame = allbytes;
                                sendRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            outputStream.write(frame);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                executorService.execute(sendRunnable);
                                // The index advances only after the send is queued, so the next
                                // call uploads the following image and each image's echo and send
                                // come before the next upload starts.
                                uploadIndex++;
                                msgUploadduo(selectList, "2");
                            }
                        } else {
                            Toast.makeText(ChatQunActivity.this, root.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    mMProgressDialog.dismiss();
                    Log.e("msgUpload", "onfail: " + response.getException());
                }
            });
        }
    }
}
