/*
 * Runs a one-to-one chat over the application's shared socket, with paged history from the server.
 * Text, voice, image, video, location and red packet messages all end in sendMessage, which writes
 * a send9d frame and adds the row locally under a fresh app_msg_id; media go through upload first.
 * Incoming frames arrive through EventBus as SocketMessage and are kept only if they carry code 1.
 * A from9d frame either stamps the server id on one's own row or appends the other user's message,
 * and get9d marks a packet opened. Entering and leaving the screen send inroom and outroom.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.adapter.ChatMsgAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.dao.ChatdanDao;
import com.zalnofen.db.entity.Chatdan;
import com.zalnofen.db.manage.ChatDaoOpe;
import com.zalnofen.entity.ChatdanMsgEntity;
import com.zalnofen.entity.MsgDanBean;
import com.zalnofen.entity.MsgHistorydanBean;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.listener.OnClickListener;
import com.zalnofen.listener.StringListener3;
import com.zalnofen.listener.StringListener4;
import com.zalnofen.util.ByteBaoUtil;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.ChatInputViewq;
import com.zalnofen.view.DeleteWindow;
import com.zalnofen.view.VoiceRecorderView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat with another user (extras aid: their user id, aname: their name). Messages go
 * out on the application's chat socket as send9d and come in as from9d (the other user's, and the
 * echo of one's own with its message id); a red packet sent to this user is opened with get9d.
 * Each page of history, ten at a time, shows first from the local cache (ChatDaoOpe), then from
 * the server (SingleMessageAll), whose rows also fill the cache. title_more clears this chat's
 * local cache after a DeleteWindow confirmation.
 */
public class ChatDanActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.title_more)
    TextView titleMore;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.inputView)
    ChatInputViewq chatInputView;
    @BindView(R.id.voice_recorder)
    VoiceRecorderView voiceRecorderView;

    /** Parallel arrays: icon i pairs with name i. */
    private static final int[] itemIconsSingle = {R.mipmap.album, R.mipmap.camera, R.mipmap.red_envelope, R.mipmap.positioning};
    private static final int[] itemNamesSingle = {R.string.attach_xiangce, R.string.attach_paishe, R.string.attach_hongbao, R.string.attach_video_call};

    /**
     * The other user's id, read from the intent. It is used as room_id and auser_id, and to sort
     * incoming from9d frames.
     */
    private String aid;
    /**
     * One's own id, read from preferences (empty if none is stored); it decides which messages
     * count as one's own.
     */
    private String userid;
    /** Offset of the history page being shown, 10 rows a page. */
    private int start = 0;
    /**
     * Handed to ChatMsgAdapter at creation. shown(), the echo matching and the removal of cached
     * rows all work on this list.
     */
    private final List<ChatdanMsgEntity> list = new ArrayList<>();
    /** The rows of the page being loaded that came from the cache; the server's page replaces them. */
    private final List<ChatdanMsgEntity> cachedPage = new ArrayList<>();
    private ChatMsgAdapter adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_chatdan;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        // Socket messages are posted with the code of the screen in front; 1 is this one.
        BaseApplication.getApp().setCode(1);
        aid = getIntent().getStringExtra("aid");
        userid = PreferenceUtil.getPrefString(this, "userid", "");
        titleTitle.setText(getIntent().getStringExtra("aname"));
        titleMore.setText("清空");
        titleMore.setVisibility(View.VISIBLE);
        // The input view gets the refresh layout and both menu arrays; taps on its menu come back
        // through InputListener.
        chatInputView.initView(this, refreshLayout, itemNamesSingle, itemIconsSingle);
        chatInputView.setInputViewLisenter(new InputListener());
        adapter = new ChatMsgAdapter(this, list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        // Both listener kinds open the packet by its message id, and appmsgid is ignored.
        adapter.setListener3(new StringListener3() {
            @Override
            public void onClick(String id, String appmsgid) {
                open(id);
            }
        });
        adapter.setListener4(new StringListener4() {
            @Override
            public void onClick(String id, String appmsgid) {
                open(id);
            }
        });
        // Pull-to-refresh moves to the next older page, with start going 0, 10, 20 and so on.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                start = start + 10;
                loadPage();
            }
        });
    }

    @Override
    public void initData() {
        loadPage();
        // Joins the room with room_type "3" and the other user's id as room_id; if there is no
        // socket, only a toast shows.
        send("inroom", "room_type", "3", "room_id", aid);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check matters because onStart runs again each time the screen returns, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration lasts until the screen is destroyed, so it stays subscribed while other
        // screens cover it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Leaves the room joined in initData.
        send("outroom");
    }

    @OnClick({R.id.title_back, R.id.title_more})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                chatInputView.hideSoftInput();
                finish();
                break;
            case R.id.title_more:
                new DeleteWindow(titleMore, this).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick() {
                        // Queries offset 0 again after each delete until a query comes back empty.
                        // Only the local cache is cleared; no server request is made.
                        for (List<Chatdan> page = ChatDaoOpe.query(userid, aid, 0); !page.isEmpty(); page = ChatDaoOpe.query(userid, aid, 0)) {
                            ChatDaoOpe.delete(page);
                        }
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /** Writes a frame with user_id, cmd and the given name/value pairs on the chat socket, off the main thread. */
    private boolean send(String cmd, String... fields) {
        // The socket stream belongs to the application and may be null. In that case nothing is
        // sent, and false tells the caller not to show the message.
        final OutputStream out = BaseApplication.getApp().getOs();
        if (out == null) {
            ToastUtil.showShort(this, "服务器异常");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userid);
            jsonObject.put("cmd", cmd);
            // Fields are read as name/value pairs, and a trailing name without a value is dropped.
            // For example, ("room_type", "3", "room_id", aid) adds two keys.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                jsonObject.put(fields[i], fields[i + 1]);
            }
            // The frame is built on the caller's thread, and only the write is queued on the
            // application's executor, keeping socket I/O off the main thread.
            final byte[] frame = ByteBaoUtil.getbyte(jsonObject.toString().getBytes());
            BaseApplication.getApp().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        out.write(frame);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            // true only means the write was queued; an IOException during the write is printed and
            // never reported back.
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Shows a message of one's own and sends it; info is the voice's seconds or the red packet's money. */
    private void sendMessage(String type, String content, String info, String... extra) {
        // The random app_msg_id lets the server's echo be matched to this row, which then gets the
        // real msg_id in onMessageEvent.
        String appMsgId = UUID.randomUUID().toString();
        // amount carries info for every type: seconds for voice, money for a red packet, empty for
        // text.
        String[] fields = {"auser_id", aid, "type", type, "content", content, "amount", info, "app_msg_id", appMsgId};
        String[] all = new String[fields.length + extra.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(extra, 0, all, fields.length, extra.length);
        if (send("send9d", all)) {
            // Added only if the frame was queued. The row is marked as one's own (false), with the
            // current time in seconds, no msg id yet and status "0".
            adapter.addData(new ChatdanMsgEntity(type, PreferenceUtil.getPrefString(this, "avatar", ""),
                    System.currentTimeMillis() / 1000L + "", content, false, info, "", "0", appMsgId));
            rv.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /** Opens a red packet (or a transfer) that the other user sent. */
    private void open(String msgId) {
        // The reply comes back through onMessageEvent as a get9d frame.
        send("get9d", "auser_id", aid, "msg_id", msgId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketMessage message) {
        // Frames carrying any code other than 1 are ignored; 1 is the value set in initView.
        if (message.getCode() != 1) {
            return;
        }
        MsgDanBean bean;
        try {
            bean = new Gson().fromJson(message.getContent(), MsgDanBean.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (bean == null || bean.getCmd() == null) {
            return;
        }
        if (bean.getCmd().equals("from9d")) {
            // One's own message echoed back: every row with its app_msg_id gets the server id,
            // which later packet taps and shown() can use.
            if (userid.equals(bean.getUserId()) && aid.equals(bean.getAuserId())) {
                // the echo of one's own message names its id
                for (ChatdanMsgEntity row : list) {
                    if (row.getAppmsgid() != null && row.getAppmsgid().equals(bean.getAppMsgId())) {
                        row.setId(bean.getMsgId());
                    }
                }
                cache(bean);
            } else if (aid.equals(bean.getUserId()) && userid.equals(bean.getAuserId()) && !shown(bean.getMsgId())) {
                adapter.addData(entity(bean));
                rv.scrollToPosition(adapter.getItemCount() - 1);
                cache(bean);
            }
        } else if (bean.getCmd().equals("get9d")) {
            // Any get9d frame marks the packet opened. The toast shows only when the frame
            // concerns this user, and the details screen opens only on code 200.
            adapter.markOpened(bean.getMsgId());
            if (userid.equals(bean.getUserId())) {
                ToastUtil.showShort(this, bean.getContent());
                if (bean.getCode() == 200) {
                    startActivity(new Intent(this, HongbaoDetailActivity.class).putExtra("id", bean.getMsgId()));
                }
            }
        }
    }

    /** Whether the message is in the list already (one kept for this login may also be in the history). */
    private boolean shown(String msgId) {
        // Scans every row. A null msg id never matches, so a message without an id is never
        // treated as already shown.
        for (ChatdanMsgEntity row : list) {
            if (msgId != null && msgId.equals(row.getId())) {
                return true;
            }
        }
        return false;
    }

    private ChatdanMsgEntity entity(MsgDanBean bean) {
        // mine chooses both the side and the avatar: one's own rows use the stored avatar, the
        // other user's rows use the avatar sent with the message. A missing amount, status or app
        // id becomes "", "0" or "".
        boolean mine = userid.equals(bean.getUserId());
        return new ChatdanMsgEntity(bean.getType(), mine ? PreferenceUtil.getPrefString(this, "avatar", "") : bean.getAvatar(),
                bean.getCreateTime(), bean.getContent(), !mine, bean.getAmount() == null ? "" : bean.getAmount(), bean.getMsgId(),
                bean.getBonusStatus() == null ? "0" : bean.getBonusStatus(), bean.getAppMsgId() == null ? "" : bean.getAppMsgId());
    }

    private ChatdanMsgEntity entity(Chatdan chat) {
        // Cached rows carry no app id, so an echo can never match them by app_msg_id.
        boolean mine = userid.equals(chat.getUserId());
        return new ChatdanMsgEntity(chat.getType(), mine ? PreferenceUtil.getPrefString(this, "avatar", "") : chat.getAvatar(),
                chat.getCreateTime(), chat.getContent(), !mine, chat.getAmount(), chat.getMsgId(), chat.getBonusStatus(), "");
    }

    /** Keeps a message from the server in the local cache, once. */
    private void cache(MsgDanBean bean) {
        ChatdanDao dao = BaseApplication.getApp().getDaoSession().getChatdanDao();
        // Skips messages without an id and ids already stored, so a message that arrives both over
        // the socket and with the history is stored once.
        if (bean.getMsgId() == null || dao.queryBuilder().where(ChatdanDao.Properties.MsgId.eq(bean.getMsgId())).count() > 0) {
            return;
        }
        Chatdan chat = new Chatdan();
        chat.setMsgId(bean.getMsgId());
        chat.setUserId(bean.getUserId());
        chat.setAuserId(bean.getAuserId());
        chat.setAvatar(bean.getAvatar());
        chat.setType(bean.getType());
        chat.setContent(bean.getContent());
        chat.setAmount(bean.getAmount() == null ? "" : bean.getAmount());
        chat.setBonusStatus(bean.getBonusStatus() == null ? "0" : bean.getBonusStatus());
        chat.setCreateTime(bean.getCreateTime());
        ChatDaoOpe.insertData(chat);
    }

    /** Shows the history page at start: the cached rows at once, then the server's in their place. */
    private void loadPage() {
        // The offset is copied so that the reply handled later uses this request's page even if
        // start has changed in between.
        final int page = start;
        cachedPage.clear();
        // Each cached row is inserted at index 0, so the page ends up above the existing rows in
        // reverse query order: rows A, B, C end as C, B, A.
        for (Chatdan chat : ChatDaoOpe.query(userid, aid, page)) {
            ChatdanMsgEntity row = entity(chat);
            cachedPage.add(row);
            adapter.addDatatofirst(row, 0);
        }
        // Only the first page scrolls to the newest row.
        if (page == 0) {
            rv.scrollToPosition(adapter.getItemCount() - 1);
        }
        OkGo.<String>post(UrlConst.SingleMessageAll)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("auser_id", aid)
                .params("start", page + "")
                .params("limit", "10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        refreshLayout.finishRefresh();
                        try {
                            JSONObject root = new JSONObject(response.body());
                            // When getmsg returns 2, handling stops here and the list is left
                            // untouched.
                            if (CheckTokenUtil.getmsg(root, ChatDanActivity.this) == 2) {
                                return;
                            }
                            if (root.getInt("code") != 200) {
                                ToastUtil.showShort(ChatDanActivity.this, root.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            return;
                        }
                        // The cached rows of this page are removed only after a good reply; on a
                        // failed or rejected request they stay shown.
                        list.removeAll(cachedPage);
                        cachedPage.clear();
                        List<MsgDanBean> rows = new Gson().fromJson(response.body(), MsgHistorydanBean.class).getData();
                        int at = 0;
                        // Server rows are inserted at positions 0, 1, 2 and so on, so they keep
                        // the server's order at the top. Rows already shown are skipped but still
                        // cached.
                        for (MsgDanBean row : rows) {
                            if (!shown(row.getMsgId())) {
                                adapter.addDatatofirst(entity(row), at++);
                            }
                            cache(row);
                        }
                        if (page == 0) {
                            rv.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        LogUtil.e("singleAllMsg--failed--" + response.getException());
                    }
                });
    }

    /** Uploads a file (video: type "4") and sends it as a message of that type; prefix goes before its path. */
    private void upload(String path, final String type, final String info, final String prefix) {
        // The file is posted as the part named file; type "1" is added only for message type "4",
        // video.
        PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload).tag(this).params("file", new File(path));
        if (type.equals("4")) {
            request.params("type", "1");
        }
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    JSONObject root = new JSONObject(response.body());
                    if (root.getInt("code") == 200) {
                        // The server returns the uploaded file's address in data, and prefix is
                        // put before it. A location's content therefore becomes lng,lat,address,
                        // followed by the thumbnail's address.
                        sendMessage(type, prefix + root.getString("data"), info);
                    } else {
                        ToastUtil.showShort(ChatDanActivity.this, root.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                LogUtil.e("msgUpload--failed--" + response.getException());
            }
        });
    }

    private class InputListener implements ChatInputViewq.InputViewLisenter {

        @Override
        public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
            return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {
                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    // Voice is sent as message type "3", with its length in seconds as info.
                    upload(voiceFilePath, "3", voiceTimeLength + "", "");
                }
            });
        }

        @Override
        public void onSendButtonClicked(String content) {
            sendMessage("1", content, "");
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
            // Up to five compressed images can be picked. They come back under request 188 and
            // each is uploaded as its own type "2" message.
            PictureSelector.create(ChatDanActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(5)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .compress(true)
                    .forResult(188);
        }

        @Override
        public void onPhotoItemClicked() {
        }

        @Override
        public void onLocationItemClicked() {
        }

        @Override
        public void onVideoItemClicked() {
            // If any of the three permissions is missing, all three are requested with code 100,
            // and the camera waits for onRequestPermissionsResult.
            String[] needed = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
            for (String permission : needed) {
                if (ContextCompat.checkSelfPermission(ChatDanActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatDanActivity.this, needed, 100);
                    return;
                }
            }
            startActivityForResult(new Intent(ChatDanActivity.this, CameraActivity.class), 100);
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
            // A stored paypassword of "0" sends the user to settings instead. Any other value,
            // including none stored, opens the packet screen.
            if (PreferenceUtil.getPrefString(ChatDanActivity.this, "paypassword", "").equals("0")) {
                new AlertDialog.Builder(ChatDanActivity.this)
                        .setTitle("请设置密码")
                        .setMessage("请到设直接界面设置密码")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startActivity(new Intent(ChatDanActivity.this, SettingActivity.class));
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                // The reply comes back under request 1, with result 1 carrying money, num and
                // bonus_type.
                startActivityForResult(new Intent(ChatDanActivity.this, FahongbaoActivity.class).putExtra("aid", aid).putExtra("num", "1"), 1);
            }
        }

        @Override
        public void onzhuangzhangItemClicked() {
            // The location comes back under request 2 with result 22.
            startActivityForResult(new Intent(ChatDanActivity.this, SendLocationActivity.class), 2);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens only when every permission was granted; a single denial ends here
        // without notice.
        if (requestCode != 100) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        startActivityForResult(new Intent(this, CameraActivity.class), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 188 && resultCode == RESULT_OK) {
            for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                upload(media.getCompressPath(), "2", "", "");
            }
        } else if (resultCode == 101) {
            upload(data.getStringExtra("path"), "2", "", "");
        } else if (resultCode == 102) {
            upload(data.getStringExtra("path"), "4", "", "");
        } else if (requestCode == 1 && resultCode == 1) {
            // A red packet is type "5" with empty content and the money as amount. bonus_type "0"
            // from the packet screen is sent as "2", and anything else as "1".
            sendMessage("5", "", data.getStringExtra("money"), "num", data.getStringExtra("num"),
                    "bonus_type", "0".equals(data.getStringExtra("bonus_type")) ? "2" : "1");
        } else if (requestCode == 2 && resultCode == 22) {
            // A location is sent as type "6", with the thumbnail uploaded and the coordinates and
            // address put in front.
            upload(data.getStringExtra("thumbnailPath"), "6", "",
                    data.getStringExtra("lng") + "," + data.getStringExtra("lat") + "," + data.getStringExtra("address") + ",");
        }
    }
}
