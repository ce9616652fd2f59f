/*
 * Runs a one-to-one chat screen with the user named by the "aid" extra, tied to the "goods_id"
 * extra. It uses HTTP for message history and image upload, and a socket stream shared through
 * BaseApplication for live messages. History comes in pages of 10 through getHistory into
 * addMsgToList, which appends the first page and puts older pages on top when the list is pulled
 * down. Text and uploaded images become send9f JSON packets; ByteBaoUtil frames them and they are
 * written to the stream on the shared executor, while the main-thread handler adds the same
 * message to the list at once. Incoming packets arrive as EventBus SocketMessage events, pass
 * through that handler, and are shown only when they are from9f packets from aid. getMessages
 * joins the room, onDestroy leaves it, and a "chatfinish" local broadcast closes the screen.
 */
package com.zalnofen.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.zalnofen.adapter.ChatShopMsgAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.ChatshopMsgEntity;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.MsgShopBean;
import com.zalnofen.entity.MyMsgHistoryBean;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.util.ByteBaoUtil;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat partner, goods and style come from intent extras in initView and are replaced in
 * onNewIntent; every packet and history request reads them from these fields.
 */
public class ChatShopActivity extends BaseActivity {
    String money;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.title_more)
    TextView titleMore;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.btn_pic)
    Button btnPic;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.top_view)
    View topView;
    /**
     * Registered in initView and unregistered in onDestroy, so the receiver lives exactly as long
     * as the screen.
     */
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private LocalReceiver localReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Stays null until near the end of initView, so hideSoftInput must not run before that point.
     */
    private InputMethodManager mInputManager;

    /**
     * Token 0 passes no flags, so the keyboard is hidden however it was opened.
     */
    public void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(etSendmessage.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and EventBus throws if the same
        // subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private MProgressDialog mMProgressDialog;
    private String goodsid;
    private String aid;
    private String aavatar;
    private String aname;
    private String type_style;

    @Override
    public int getLayout() {
        return R.layout.activity_chatshop;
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
    public void initView() {
        // 4 is also the code a SocketMessage must carry for onMessageEvent(SocketMessage) to show
        // it here.
        BaseApplication.getApp().setCode(4);
        configDialogDefault();
        Log.e("LogUtil", "ChatDan: = 1");
        // Any missing extra leaves its field null; a null aname just leaves the title empty.
        aid = getIntent().getStringExtra("aid");

        goodsid = getIntent().getStringExtra("goods_id");
        aavatar = getIntent().getStringExtra("aavatar");
        aname = getIntent().getStringExtra("aname");
        type_style = getIntent().getStringExtra("type_style");
        titleTitle.setText(aname);
        // The socket streams and executor belong to BaseApplication and are shared, not opened
        // here; a null os is checked before every write.
        os = BaseApplication.getApp().getOs();
        is = BaseApplication.getApp().getIs();
        executorService = BaseApplication.getApp().getExecutorService();
        // Touching the list closes the keyboard; returning false lets the RecyclerView still
        // handle the touch and scroll.
        rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(rv, InputMethodManager.SHOW_FORCED); //显示键盘
                imm.hideSoftInputFromWindow(rv.getWindowToken(), 0); // 隐藏键盘
                return false;
            }
        });
        // The adapter is given the list field; getMessages clears it through adapter.clearData
        // before each fresh load.
        adapter = new ChatShopMsgAdapter(ChatShopActivity.this, list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                // The offset grows by the same 10 as the "limit" parameter, so the first pull asks
                // for start=10 and the second for start=20. getMessages() sets it back to 0.
                start = start + 10;
                getHistory();

            }

        });


        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("chatfinish");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        // With SOFT_INPUT_ADJUST_RESIZE set below, opening the keyboard shrinks the list, and this
        // listener then keeps the newest message in view.
        rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a shrinking bottom edge counts, so closing the keyboard or a taller layout
                // does not jump the list.
                if (bottom < oldBottom) {
                    // The 100 ms delay lets the resize finish before scrolling; scrolling at once
                    // could use the old height.
                    rv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rv.scrollToPosition(adapter.getItemCount() - 1);
                        }
                    }, 100);
                }
                ;
            }
        });
        // Set only now, which is why hideSoftInput is called after this and not earlier in
        // initView.
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // ALWAYS_HIDDEN keeps the keyboard closed on entry, and ADJUST_RESIZE resizes the window
        // instead of panning it, which fires the layout listener above.
        getWindow().

                setSoftInputMode(
                        WindowManager.
                                LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                                WindowManager.
                                        LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        hideSoftInput();
    }

    /**
     * Tapping outside cancels the dialog, and any dismissal drops everything queued on mHandler,
     * not on handler.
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

    private boolean tokenChecked = false;

    /**
     * Runs on the main thread; a token check result reloads history from the first page and
     * rejoins the room.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenChecked = true;
        getMessages();
    }

    @Override
    public void initEvents() {
    }

    OutputStream os;
    InputStream is;

    @Override
    public void initData() {

        // initData starts the first load and the room join; getMessages needs adapter and aid,
        // which initView has set.
        getMessages();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() now returns the new intent, and the chat is the one its extras name.
        setIntent(intent);
        aid = intent.getStringExtra("aid");
        goodsid = intent.getStringExtra("goods_id");
        aavatar = intent.getStringExtra("aavatar");
        aname = intent.getStringExtra("aname");
        type_style = intent.getStringExtra("type_style");
        // Reloads from the first page so the list shows the new partner's history, not the old
        // one.
        titleTitle.setText(aname);
        getMessages();
    }

    private Runnable sendRunnable, outroomRunnable, inroomRunnable;
    private ExecutorService executorService;

    /**
     * Image sending starts from btn_pic through the picker and onActivityResult; text sending
     * happens inline under btn_send.
     */
    @OnClick({R.id.title_back, R.id.btn_send, R.id.btn_pic,R.id.title_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:

                finish();




                break;
            case R.id.btn_pic:
                chooseImage();
                break;
            case R.id.btn_send:

                // Only a fully empty field is refused; text of spaces alone is still sent.
                if (TextUtils.isEmpty(etSendmessage.getText().toString())) {
                    ToastUtil.showShort(ChatShopActivity.this, "内容不能为空");

                    break;
                }


                // Without the shared stream nothing is written and the message is not added to the
                // list either.
                if (os == null) {
                    ToastUtil.showShort(ChatShopActivity.this, "服务器异常");


                    break;
                }

                // Field order in the packet does not matter to JSON, but "type" "1" marks text
                // here while msgUpload sends "2" for images.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                    jsonObject.put("cmd", "send9f");
                    jsonObject.put("auser_id", aid);
                    jsonObject.put("from_id", goodsid);

                    jsonObject.put("type", "1");

                    jsonObject.put("type_style", type_style);

                    jsonObject.put("content", etSendmessage.getText().toString());


                    strWrite = jsonObject.toString();
                    //字符串转字节数字
                    byte[] bytes = strWrite.getBytes();
                    //将消息写到服务端
                    allbytes = ByteBaoUtil.getbyte(bytes);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The local echo goes through handler so it takes the same path as other list
                // updates, and the handler clears the input afterwards.
                Message msg = new Message();
                msg.what = 1929;
                // The text is read now, before the queued handler message clears the field.
                msg.obj = etSendmessage.getText().toString();
                handler.sendMessage(msg);
                // Socket writes stay off the main thread. The task writes the frame built for this
                // message, whatever allbytes holds when it runs.
                final byte[] frame = allbytes;
                sendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            os.write(frame);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The write runs on the shared executor so a blocking socket does not stall the UI
                // thread.
                executorService.execute(sendRunnable);

                break;


        }
    }


    String msgid;

    /**
     * Loads the first history page in place of the rows shown and then joins the room for aid
     * (room_type "3") on the executor. It runs from initData, onNewIntent and after a token check.
     */
    private void getMessages() {
        // Resetting start to 0 makes addMsgToList append the page at the bottom instead of
        // inserting it at the top.
        start = 0;
        adapter.clearData();
        adapter.notifyDataSetChanged();
        getHistory();

        // Joining is queued after the history request starts; the two run independently, so
        // history may arrive before or after the join is written.
        inroomRunnable = new Runnable() {
            @Override
            public void run() {


                if (os == null) {
                    ToastUtil.showShort(ChatShopActivity.this, "服务器异常");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                        jsonObject.put("cmd", "inroom");

                        // room_id is the partner's id aid, so the room is chosen per partner, not
                        // per goods.
                        jsonObject.put("room_type", "3");

                        jsonObject.put("room_id", aid);
                        String strWrite = jsonObject.toString();
                        //字符串转字节数字
                        byte[] bytes = strWrite.getBytes();
                        //将消息写到服务端
                        byte[] allbytes = ByteBaoUtil.getbyte(bytes);
                        os.write(allbytes);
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
        // The same executor as sends, so the join packet is written in turn with other queued
        // writes.
        BaseApplication.getApp().getExecutorService().execute(inroomRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering keeps EventBus from delivering to a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().unregister(this);
        }


        handler.removeCallbacks(sendRunnable);

        handler.removeCallbacks(inroomRunnable);
        isRun = false;
        inroomRunnable = null;
        sendRunnable = null;
        // Leaving the room happens off the main thread after destruction; the packet has only
        // user_id and cmd, with no room id.
        outroomRunnable = new Runnable() {
            @Override
            public void run() {


                if (os == null) {
                    ToastUtil.showShort(ChatShopActivity.this, "服务器异常");
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                        jsonObject.put("cmd", "outroom");

                        String strWrite = jsonObject.toString();
                        //字符串转字节数字
                        byte[] bytes = strWrite.getBytes();
                        //将消息写到服务端
                        byte[] allbytes = ByteBaoUtil.getbyte(bytes);

                        os.write(allbytes);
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
        // The task outlives the activity, since it runs on the application's executor.
        BaseApplication.getApp().getExecutorService().execute(outroomRunnable);


        // Matches the registration made in initView.
        localBroadcastManager.unregisterReceiver(localReceiver);

    }

    private boolean isRun = true;

    /**
     * Sticky means that if SocketMessage events are posted as sticky, the latest one is delivered
     * right at registration in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketMessage event) {
        // Only code 4 events are shown; the raw content is passed on to handler as code 291.
        if (event.getCode() == 4) {
            Message msg = new Message();
            msg.what = 291;
            msg.obj = event.getContent();
            handler.sendMessage(msg);
        }

    }

    /**
     * Backing list for the adapter; the adapter's addData and addDatatofirst calls keep it in
     * display order.
     */
    private List<ChatshopMsgEntity> list = new ArrayList<>();
    private ArrayList<String> imagesList = new ArrayList<>();
    ChatShopMsgAdapter adapter;
    /**
     * Holds the last framed outgoing packet; sends and uploads both overwrite it before each
     * write.
     */
    byte[] allbytes;
    private String strWrite;

    /**
     * Created with no Looper, so it runs on the thread that builds the activity, the main thread;
     * 291 is an incoming packet, 1929 own text, 2 own image.
     */
    private Handler handler = new Handler() {


        @Override
        public void handleMessage(final Message msg) {

            // A packet that is not valid JSON skips these checks and goes on to Gson.
            if (msg.what == 291) {
                LogUtil.e("s:" + msg.obj.toString());
                String str = msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // login and error packets are never shown.
                    if (jsonObject.getString("cmd").equals("login")) {
                        return;
                    } else if (jsonObject.getString("cmd").equals("error")) {

                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A raw substring test; if "user_id" appears only inside another value, getString
                // throws and the empty catch lets the packet go on.
                if (str.contains("user_id")) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Packets whose user_id is "0" are dropped before Gson parsing.
                        if (jsonObject.getString("user_id").equals("0")) {
                            return;
                        }

                    } catch (JSONException e) {
                    }
                }


                // Gson parses the raw text again into MsgShopBean.
                MsgShopBean msgBean = new Gson().fromJson(msg.obj.toString(), MsgShopBean.class);


                // Only from9f packets whose sender is the current partner aid are shown; packets
                // from other chats are ignored here.
                if (msgBean.getCmd().equals("from9f") && msgBean.getUserId().equals(aid)) {
                    // The time is the local clock in seconds, not a server time; for example
                    // 12345678 ms becomes "12345". The last argument is true for the partner's
                    // messages.
                    ChatshopMsgEntity chatMsgEntity = new ChatshopMsgEntity(msgBean.getType(), msgBean.getAvatar(), System.currentTimeMillis() / 1000 + "", msgBean.getContent(), true);

                    adapter.addData(chatMsgEntity);
                    adapter.notifyDataSetChanged();
                    rv.scrollToPosition(adapter.getItemCount() - 1);

                }


            } else if (msg.what == 1929) {


                // Own text is shown with type "1", the stored avatar and false as the last
                // argument, the mark for own messages.
                ChatshopMsgEntity chatMsgEntity = new ChatshopMsgEntity("1", PreferenceUtil.getPrefString(BaseApplication.getApp(), "avatar", ""), System.currentTimeMillis() / 1000 + "", msg.obj.toString(), false);
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                // Clearing here, after the message was built from msg.obj, keeps the sent text
                // intact.
                etSendmessage.setText("");
                rv.scrollToPosition(adapter.getItemCount() - 1);
                LogUtil.e("time" + System.currentTimeMillis() / 1000 + "");
            } else if (msg.what == 2) {


                // Same as the text echo, but with type "2", and the content is the server's "data"
                // value from the upload reply.
                ChatshopMsgEntity chatMsgEntity = new ChatshopMsgEntity("2", PreferenceUtil.getPrefString(BaseApplication.getApp(), "avatar", ""), System.currentTimeMillis() / 1000 + "", msg.obj.toString(), false);
                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(adapter.getItemCount() - 1);
            }


        }
    };
    /**
     * Row offset for the next history request, reset to 0 by getMessages and raised by 10 on each
     * pull.
     */
    private int start = 0;

    /**
     * One page of history per call; each reply goes to addMsgToList, which reads start to decide
     * whether to append or prepend.
     */
    private void getHistory() {


        HashMap<String, String> map = new HashMap<String, String>();
        // The token comes from preferences; an empty string is sent if none is stored.
        map.put("token", PreferenceUtil.getPrefString(ChatShopActivity.this, "user_token", ""));
        map.put("auser_id", aid);

        // With limit 10, start 0 asks for rows 0 to 9, and start 20 asks for rows 20 to 29.
        map.put("start", start + "");
        map.put("limit", "10");

        // tag(this) lets OkGo cancel the request by this tag.
        OkGo.<String>post(UrlConst.mymsgdetail)
                .tag(this)
                .params(map)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The refresh spinner stops on success and on error alike.
                        if (null != refreshLayout) {
                            refreshLayout.finishRefresh();
                        }
                        LogUtil.e("history--onSuccess--" + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When CheckTokenUtil returns 2, the page is dropped and the list is
                            // left as it is.
                            if (CheckTokenUtil.getmsg(jsonObject, ChatShopActivity.this) == 2) {
                                return;
                            }
                            // Any code other than 200 shows the server's "msg" as a toast.
                            if (jsonObject.getInt("code") == 200) {

                                MyMsgHistoryBean msgHistoryBean = new Gson().fromJson(response.body(), MyMsgHistoryBean.class);
                                addMsgToList(msgHistoryBean.getData());

                            } else {
                                ToastUtil.showShort(ChatShopActivity.this, jsonObject.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }


                    @Override
                    public void onError(Response<String> response) {
                        // On failure start stays raised, so the next pull asks for the page after
                        // the one that failed.
                        if (null != refreshLayout) {
                            refreshLayout.finishRefresh();
                        }

                        Log.e("history", "onfail: " + response.getException());
                    }
                });
    }

    /**
     * Builds list rows from a history page, with the boolean set to true when the row's userId
     * differs from the stored userid, as for incoming packets.
     */
    private void addMsgToList(List<MyMsgHistoryBean.DataBean> data) {

        // start 0 means a fresh load: rows are appended in server order and the view follows the
        // last one.
        if (start == 0) {
            for (int i = 0; i < data.size(); i++) {
                // The avatar is the row's own avatar when its auserId equals the stored userid,
                // and the stored own avatar otherwise.
                ChatshopMsgEntity chatMsgEntity = new ChatshopMsgEntity(data.get(i).getType(), data.get(i).getAuserId().equals(PreferenceUtil.getPrefString(ChatShopActivity.this, "userid", "")) ? data.get(i).getAvatar() : PreferenceUtil.getPrefString(ChatShopActivity.this, "avatar", ""), data.get(i).getCreateTime(), data.get(i).getContent(), data.get(i).getUserId().equals(PreferenceUtil.getPrefString(ChatShopActivity.this, "userid", "")) ? false : true);

                adapter.addData(chatMsgEntity);
                adapter.notifyDataSetChanged();
                rv.scrollToPosition(adapter.getItemCount() - 1);

            }
        } else {
            // An older page: each row goes to index i, so the page keeps its server order above
            // the rows already shown.
            for (int i = 0; i < data.size(); i++) {
                ChatshopMsgEntity chatMsgEntity = new ChatshopMsgEntity(data.get(i).getType(), data.get(i).getAuserId().equals(PreferenceUtil.getPrefString(ChatShopActivity.this, "userid", "")) ? data.get(i).getAvatar() : PreferenceUtil.getPrefString(ChatShopActivity.this, "avatar", ""), data.get(i).getCreateTime(), data.get(i).getContent(), data.get(i).getUserId().equals(PreferenceUtil.getPrefString(ChatShopActivity.this, "userid", "")) ? false : true);

                // For a page of 10, rows land at positions 0 to 9 and the first row shown before
                // is pushed to position 10.
                adapter.addDatatofirst(chatMsgEntity, i);
                adapter.notifyDataSetChanged();
                // Scrolling to 10 keeps the row that was at the top before the pull in view.
                rv.scrollToPosition(10);

            }
        }

    }


    /**
     * Only the progress dialog's dismiss listener touches this handler; it is separate from
     * handler.
     */
    private Handler mHandler = new Handler();

    /**
     * Request code 188 ties the picker's result to onActivityResult; selectionMedia preselects
     * whatever the selectList field still holds.
     */
    public void chooseImage() {
        PictureSelector.create(ChatShopActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(5)
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)// 是否可预览图片 true or false
                .previewVideo(false)// 是否可预览视频 true or false
                .enablePreviewAudio(false) // 是否预览音频 true or false
                .compressGrade(3)// luban压缩档次，默认3档 Luban.THIRD_GEAR、Luban.FIRST_GEAR、Luban.CUSTOM_GEAR
                .isCamera(false)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressMode(2)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(16, 9)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(true)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * Cleared only when an upload chain finishes, so after a failed chain the picker opens with
     * those images preselected.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private String path;
    private String compressPath;
    private String path1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 188 is the code passed to forResult in chooseImage.
                case 188:

                    // 图片、视频、音频选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);

                    // The picker has minSelectNum(1), and get(0) relies on at least one image
                    // coming back.
                    compressPath = selectList.get(0).getCompressPath();
                    BitmapFactory.decodeFile(compressPath);

                    new RequestOptions()
                            .centerCrop();

                    RequestOptions.priorityOf(Priority.HIGH);
                    selectList = PictureSelector.obtainMultipleResult(data);

                    // Upload starts from the first image of the field list just set.
                    uploadIndex = 0;
                    // Passes the field list, the same list msgUpload uses for later steps in its
                    // chain.
                    msgUpload(selectList, "2");

                    break;
            }
        }
    }

    /**
     * Used both to request permissions and to start CameraActivity once they are granted.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码
    private final int GET_PERMISSION_REQUEST2 = 200; //权限申请自定义码

    /**
     * Asks for storage, audio and camera together and opens CameraActivity only when all three are
     * granted.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android 6 permissions are granted at install, so the else branch opens the
            // camera straight away.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(this, CameraActivity.class), GET_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST); //自定义的code
            }
        } else {
            startActivityForResult(new Intent(this, CameraActivity.class), GET_PERMISSION_REQUEST);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grantResults indexes follow the request array order: 0 storage, 1 audio, 2 camera.
        if (requestCode == GET_PERMISSION_REQUEST) {
            int size = 0;
            // An empty result array means the request was interrupted, and nothing is done.
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                // size counts denials; with all three granted it stays 0 and the camera opens.
                if (size == 0) {
                    startActivityForResult(new Intent(this, CameraActivity.class), GET_PERMISSION_REQUEST);
                } else {
                    // Any denial shows the toast and closes this chat screen.
                    Toast.makeText(ChatShopActivity.this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if (requestCode == GET_PERMISSION_REQUEST2) {

                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                if (size != 0) {
                    Toast.makeText(ChatShopActivity.this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * Cursor into the selection for msgUpload; onActivityResult resets it to 0 before each chain.
     */
    private int uploadIndex = 0;

    /**
     * Uploads the picked images one at a time, using uploadIndex as the cursor. Each success sends
     * a send9f packet of type "2" carrying the server's "data", shows it locally, then calls
     * itself for the next index. With 3 images it uploads indexes 0, 1 and 2, and the call with
     * index 3 resets the cursor, clears the list and deletes the picker cache. On an error or a
     * non-200 code the chain stops and uploadIndex keeps its value until the next pick.
     */
    public void msgUpload(List<LocalMedia> selectList, String type) {


        // The end of the chain: reached once the last image is sent, or at once if the list is
        // empty.
        if (uploadIndex >= selectList.size()) {
            uploadIndex = 0;
            this.selectList.clear();
            // The picker's compressed copies are deleted only after every image has gone up.
            PictureFileUtils.deleteCacheDirFile(this);
        } else {
            // One dialog per image; each callback dismisses it before the next upload shows it
            // again.
            mMProgressDialog.show("请求中");
            // The compressed file path is uploaded, not the original image.
            PostRequest<String> request = OkGo.<String>post(UrlConst.msgUpload).tag(this).params("file", new File(selectList.get(uploadIndex).getCompressPath()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    mMProgressDialog.dismiss();
                    Log.e("msgUpload", "onSuccess: " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        if (jsonObject.getInt("code") == 200) {


                            // Without the stream the chain stops here and uploadIndex stays where
                            // it was.
                            if (os == null) {
                                ToastUtil.showShort(ChatShopActivity.this, "服务器异常");


                            } else {

                                try {
                                    JSONObject packet = new JSONObject();
                                    packet.put("user_id", PreferenceUtil.getPrefString(BaseApplication.getApp(), "userid", ""));
                                    packet.put("cmd", "send9f");
                                    packet.put("auser_id", aid);
                                    packet.put("from_id", goodsid);
                                    packet.put("type", "2");

                                    packet.put("type_style", type_style);

                                    // The server's "data" value is the message content, both in
                                    // the packet and in the local echo.
                                    packet.put("content", jsonObject.getString("data"));


                                    strWrite = packet.toString();
                                    //字符串转字节数字
                                    byte[] bytes = strWrite.getBytes();
                                    //将消息写到服务端
                                    allbytes = ByteBaoUtil.getbyte(bytes);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = jsonObject.getString("data");
                                handler.sendMessage(msg);
                                // Pins this image's frame for the write task, as in the text send.
                                final byte[] frame = allbytes;
                                sendRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            os.write(frame);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                executorService.execute(sendRunnable);


                                // Advancing after the write is queued makes images go out one by
                                // one, in selection order.
                                uploadIndex += 1;
                                // Recurses with the field list; when the index reaches its size,
                                // the next call ends the chain.
                                msgUpload(ChatShopActivity.this.selectList, "2");


                            }


                        } else {
                            // A rejected upload stops the chain, and the images after it are not
                            // sent.
                            Toast.makeText(ChatShopActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    // Errors stop the chain as well, with no retry.
                    mMProgressDialog.dismiss();
                    Log.e("msgUpload", "onfail: " + response.getException());
                }
            });
        }

    }


    /**
     * Lets other code close this chat by sending a local "chatfinish" broadcast.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only "chatfinish" is registered in the filter, so other actions do not reach this
            // receiver.
            switch (action) {
                case "chatfinish":
                    finish();
                    break;

            }
        }
    }
}
