/*
 * Shows a message list. The full list is fetched over HTTP on resume, on pull-to-refresh and after
 * a CheckTokenMessage event. Single live messages are merged into the same adapter through a
 * main-thread handler that acts only on what 1000. Live text reaches that handler from a sticky
 * SocketMessage event, or from readSocket, which reads the application's shared input stream while
 * the isRun and read flags stay true. Toolbar and row clicks open other screens. The add popup
 * leads to a permission check, a QR scan and then searchUser, which opens a page for the user
 * found.
 */
package com.zalnofen.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.zhouwei.library.CustomPopWindow;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.AddFriendActivity;
import com.zalnofen.activity.FriendCircleActivity;
import com.zalnofen.activity.FriendInfoActivity;
import com.zalnofen.activity.MyFriendActivity;
import com.zalnofen.activity.NewFriendActivity;
import com.zalnofen.activity.PermissionsActivity;
import com.zalnofen.activity.SearchActivity;
import com.zalnofen.activity.SelectFriendActivity;
import com.zalnofen.activity.UserDetailActivity;
import com.zalnofen.activity.ZxingActivity;
import com.zalnofen.adapter.ChatListAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.AllMessageBean;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.MsgwaiBean;
import com.zalnofen.entity.MsgwaigBean;
import com.zalnofen.entity.SearchFriendBean;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.permission.PermissionsChecker;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.ImageUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugs into BaseFragment through setLayoutId for the layout and initImmersionBar for the status
 * bar styling.
 */
public class TongXunFragment extends BaseFragment {
    @BindView(R.id.title_add)
    TextView titleAdd;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_search)
    TextView titleSearch;
    @BindView(R.id.rv)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    /**
     * Created in init. getmsg replaces its whole list, while the live handler pushes single
     * messages into it.
     */
    ChatListAdapter adapter;
    @BindView(R.id.ll_newfriend)
    LinearLayout llNewfriend;
    @BindView(R.id.ll_circle)
    LinearLayout llCircle;
    @BindView(R.id.ll_myfriend)
    LinearLayout llMyfriend;

    /**
     * Rebuilt on every tap of the add title. The popup listener reads this field at click time, so
     * it dismisses the popup that is currently showing.
     */
    CustomPopWindow popWindow;
    /**
     * Cleared in onDestroy. readSocket checks it only after a read returns, so a read that is
     * blocked keeps waiting until data or end of stream arrives.
     */
    private boolean isRun = true;
    private MyRunnable myRunnable;
    boolean tokenRefreshed = false;
    /**
     * Both streams are copied from BaseApplication once per init, so readSocket keeps using the
     * stream that was current when the view was created.
     */
    OutputStream outputStream ;
    InputStream inputStream;
    /**
     * Set true in onResume and false in onPause. readSocket drops the chunk it just read and
     * leaves its loop once this is false.
     */
    private boolean read = true;
    /**
     * Built in init through configDialogDefault. searchUser shows it, so init must have run before
     * a scan result is handled.
     */
    private MProgressDialog mMProgressDialog;
    //获取权限相关参数
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * onActivityResult treats this code as a picked image whose QR content is decoded and shown in
     * a toast.
     */
    public static final int REQUEST_IMAGE = 112;
    /**
     * Identifies the result of the permission screen. A granted result opens the scanner.
     */
    private static final int REQUEST_CODE = 200; // 请求码
    /**
     * Identifies the scanner's result, which carries result_type and result_string extras.
     */
    public static final int ZXING_REQUEST_CODE = 111; //实际上就是 请求码
    // 所需的全部权限
    // 如果需要多个，数组添加相应权限即可
    String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Tapping outside the dialog dismisses it. Every dismissal clears all pending callbacks and
     * messages on mHandler.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(getContext())
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        // A null token means every pending callback and message on mHandler is
                        // removed, not just one kind.
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_tongxun;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Dark status bar text, with the toolbar laid out below the status bar.
        mImmersionBar.statusBarDarkFont(true, 0.2f).titleBar(toolbar).init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EventBus throws if the same subscriber registers twice. The guard lets the view be
        // recreated without a crash, and onDestroyView undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Runs after registration, so a CheckTokenMessage can already trigger getmsg once init has
        // set up the adapter.
        init();
    }
    /**
     * A main-thread handler. Nothing in this class posts to it; it is only cleared when the dialog
     * is dismissed.
     */
    private Handler mHandler = new Handler();
    /**
     * 初始化
     */
    private void init() {
        configDialogDefault();
         outputStream = BaseApplication.getApp().getOs();
         inputStream = BaseApplication.getApp().getIs();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ChatListAdapter(getContext());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh re-fetches the full list. getmsg ends the spinner in both success and
        // error paths.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getmsg();
            }
        });
        mPermissionsChecker = new PermissionsChecker(getContext());
    }

    /**
     * Delivered on the main thread. After a token refresh the list is loaded again with the token
     * now in preferences.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenRefreshed = true;
        getmsg();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the fetch so that any readSocket loop still running accepts chunks again.
        read = true;
        getmsg();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so events stop once the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Each bound id maps to one action. Four ids start a screen and title_add builds the add
     * popup.
     */
    @OnClick({R.id.title_add, R.id.title_search, R.id.ll_newfriend, R.id.ll_circle, R.id.ll_myfriend})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_add:
                // Inflated with a null root because the view will live inside the popup window,
                // not inside a parent view.
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.pop_add, null);
                // Listeners are attached before the popup exists. They look up popWindow only when
                // clicked, and by then it has been assigned.
                handleLogic(contentView);
                popWindow = new CustomPopWindow.PopupWindowBuilder(getContext())
                        .setView(contentView)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .create();
                // Shown as a drop-down under titleAdd, shifted 10 pixels down.
                popWindow.showAsDropDown(titleAdd, 0, 10);
                break;
            case R.id.title_search:
                Intent searchIntent = new Intent(getContext(), SearchActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.ll_newfriend:
                Intent newFriendIntent = new Intent(getContext(), NewFriendActivity.class);
                startActivity(newFriendIntent);
                break;
            case R.id.ll_circle:
                Intent circleIntent = new Intent(getContext(), FriendCircleActivity.class);
                startActivity(circleIntent);
                break;
            case R.id.ll_myfriend:
                Intent myFriendIntent = new Intent(getContext(), MyFriendActivity.class);
                startActivity(myFriendIntent);
                break;
        }
    }

    /**
     * One listener serves all three popup items. It dismisses the popup first and then switches on
     * the clicked id.
     */
    private void handleLogic(View contentView) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dissmiss();
                }
                switch (v.getId()) {
                    case R.id.tv_add_friend:
                        Intent addFriendIntent = new Intent(getContext(), AddFriendActivity.class);
                        startActivity(addFriendIntent);
                        break;
                    case R.id.tv_add_qun:
                        Intent addGroupIntent = new Intent(getContext(), SelectFriendActivity.class);
                        startActivity(addGroupIntent);

                        break;
                    case R.id.tv_sao:
                        // Scanning goes through the permission check, which either asks for camera
                        // and storage access or opens the scanner directly.
                        requestPermissions(contentView);
                        break;
                }
            }
        };
        contentView.findViewById(R.id.tv_add_friend).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_add_qun).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_sao).setOnClickListener(listener);
    }

    /**
     * 消息列表
     */
    public void getmsg() {
        // Sends the saved user_token, or an empty string if none is stored. Tagging with this lets
        // OkGo requests be cancelled by this fragment as tag.
        OkGo.<String>post(UrlConst.AllMsg)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getmsg", "onSuccess: " + response.body());
                        // The null check means a response that arrives after refreshLayout is gone
                        // is ignored entirely.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            try {
                                JSONObject root = new JSONObject(response.body());
                                // A status of 2 stops handling here and leaves the list unchanged.
                                // Any other value falls through to the code check.
                                int status = CheckTokenUtil.getmsg(root, getContext());
                                if (status == 2)
                                    return;
                                // Only code 200 updates the list. Other codes and malformed JSON,
                                // whose exception is swallowed, leave the old list with no
                                // message.
                                if (root.getInt("code") == 200) {
                                    refreshLayout.finishRefresh();
                                    AllMessageBean bean = new Gson().fromJson(response.body(), AllMessageBean.class);
                                    // Replaces the adapter's whole list with the data array.
                                    adapter.setList(bean.getData());
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Errors only end the spinner and show a toast while refreshLayout is
                        // still bound.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            ToastUtil.showShort(getContext(), "网络连接异常，请稍后重试");
                            Log.e("getmsg", "onfail: " + response.getException());
                        }

                    }
                });
    }

    /**
     * Sticky delivery hands over the last SocketMessage posted before registration. Only code 3 is
     * forwarded, wrapped as what 1000 so both socket paths share one handler.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketMessage event) {
        if (event.getCode() == 3) {
            Message msg = new Message();
            msg.what = 1000;
            msg.obj = event.getContent();
            handler.sendMessage(msg);
        }
    }

    //实时更新消息，更新到聊天界面
    private Handler handler = new Handler() {
        // Filters and routes raw JSON text. Messages with cmd login, error or from9f are dropped,
        // and so are messages whose content contains 领取 with type 5 or 7.
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1000) {

                LogUtil.e("fras:" + msg.obj.toString());
                String str = msg.obj.toString();
                try {
                    // getString throws when a key is missing, and the catch then falls through.
                    // For example, text with no cmd key skips every filter and still reaches the
                    // adapter.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    if (jsonObject.getString("cmd").equals("login")) {
                        return;
                    }
                    if (jsonObject.getString("cmd").equals("error")) {
                        return;
                    }
                    if (jsonObject.getString("cmd").equals("from9f")) {
                        return;
                    }
                    if (jsonObject.getString("content").contains("领取") && jsonObject.getString("type").equals("5")) {
                        return;
                    }
                    if (jsonObject.getString("content").contains("领取") && jsonObject.getString("type").equals("7")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Routing checks the raw text. Any occurrence of group_id, as a key or inside the
                // content, selects the group bean; otherwise the single-chat bean is used.
                if (str.contains("group_id")) {
                    MsgwaigBean groupMsgBean = new Gson().fromJson(msg.obj.toString(), MsgwaigBean.class);
                    adapter.notifydatagroup(groupMsgBean);
                } else {
                    MsgwaiBean msgBean = new Gson().fromJson(msg.obj.toString(), MsgwaiBean.class);
                    adapter.notifydata(msgBean);
                }
            }
        }
    };

    /**
     * Reads up to 1024 bytes per call and turns each chunk into a String with the platform default
     * charset. A message split across two reads arrives as two partial strings. The loop ends at
     * end of stream or when a flag is false, and an IOException propagates to the caller.
     */
    public void readSocket()
            throws IOException {

        byte[] buffer = new byte[1024];

        int len = -1;

        if (inputStream != null) {
            while ((len = inputStream.read(buffer)) > 0) {

                // Each empty if-statement continues when its flag is true and breaks otherwise.
                // The check happens after the read, so the chunk read at that moment is discarded.
                if (isRun)
                    ;
                else break;
                if (read)
                    ;
                else break;
                // 将读取到的数据转化为String类型

                final String strRead = new String(buffer, 0, len);
                // UI组件只能在UI主线程中更新，非主（子）线程更新它们会导致异常
                // 下面的操作将使程序更新UI组件来显示服务器发来的信息
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 将该线程接收到的数据添加到Handler中
                        LogUtil.e("frecevie:" + strRead);
                        // Hops to the UI thread and then queues the chunk on handler, so each
                        // chunk is handled later in queue order with the same filters as
                        // SocketMessage text.
                        Message msg = new Message();
                        msg.what = 1000;
                        msg.obj = strRead;
                        handler.sendMessage(msg);


                    }
                });
            }
        }
    }

    /**
     * Static and weakly referenced, so a thread running it does not keep the fragment alive. If
     * the fragment has been collected, run does nothing.
     */
    public static class MyRunnable implements Runnable {
        private WeakReference<TongXunFragment> weakReference;

        public MyRunnable(TongXunFragment fragment) {
            weakReference = new WeakReference<TongXunFragment>(fragment);
        }

        @Override
        public void run() {
            TongXunFragment fragment = weakReference.get();
            try {
                if (fragment != null)
                    fragment.readSocket();
            } catch (IOException e) {
                // An IOException ends the read loop. It is only printed, so the thread simply
                // finishes.
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动权限设置界面
     */
    private void startPermissionsActivity() {
        // Launched from the hosting activity with REQUEST_CODE and the camera and storage
        // permission list.
        PermissionsActivity.startActivityForResult(getActivity(), REQUEST_CODE, permissions);
    }

    /**
     * 请求权限
     */
    public void requestPermissions(View view) {
        // Asks for permissions when any of them is missing; otherwise it opens the scanner right
        // away.
        if (mPermissionsChecker.lacksPermissions(permissions)) {
            startPermissionsActivity();
        } else {
            // 跳转ZxingActivity
            Intent intent = new Intent(getContext(), ZxingActivity.class);
            // Started from the fragment, so the result returns to this onActivityResult under
            // ZXING_REQUEST_CODE.
            startActivityForResult(intent, ZXING_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A denied result does nothing. A granted result opens the scanner, whose own result is
        // then handled by the branch below.
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
        } else if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            Intent intent = new Intent(getContext(), ZxingActivity.class);
            startActivityForResult(intent, ZXING_REQUEST_CODE);
        }

        // result_type 1 passes result_string to searchUser and 2 shows a failure toast.
        // Bundle.getInt returns 0 for a missing key, so absent extras are ignored.
        if (requestCode == ZXING_REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        searchUser(result);
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == REQUEST_IMAGE) {
            // The picked image URI is turned into a file path and decoded. On success only a toast
            // shows the text; no search is made. Any exception is printed and ignored.
            if (data != null) {
                Uri uri = data.getData();
                try {
                    CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(getContext(), uri), new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            Toast.makeText(getContext(), "解析结果:" + result, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            Toast.makeText(getContext(), "解析二维码失败", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending post of myRunnable from handler. Setting isRun false makes a running
        // readSocket loop exit after its next read.
        handler.removeCallbacks(myRunnable);
        isRun = false;
    }
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e("onPause");
        // A running readSocket loop drops its next chunk and exits. onResume only resets the flag.
        read = false;
    }
/**
 * Shows the progress dialog, then searches by the scanned text with type 2. Both callbacks dismiss
 * the dialog, even on a JSONException, which is swallowed without a toast.
 */
public void searchUser(String result){
    mMProgressDialog.show("查找中");
    OkGo.<String>post(UrlConst.FriendSearch)
            .tag(this)
            .params("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""))
            .params("search", result)
            .params("token", PreferenceUtil.getPrefString(BaseApplication.getApp(), "user_token", ""))
            .params("type", "2")

            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    mMProgressDialog.dismiss();
                    Log.e("searchUser", "onSuccess: " + response.body());
                    try {
                        JSONObject root = new JSONObject(response.body());
                        if (root.getInt("code") == 200) {
                            // Only the first entry of data is used. An empty array shows the
                            // user-not-found toast instead.
                            if (root.getJSONArray("data").length() > 0) {
                                SearchFriendBean bean = new Gson().fromJson(response.body(), SearchFriendBean.class);
                                // isFriend "0" opens the stranger profile with up to three entries
                                // of files ("" for each one missing). Any other value opens the
                                // friend page.
                                if (bean.getData().get(0).getIsFriend().equals("0")) {
                                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                                    intent.putExtra("tag", "no");
                                    intent.putExtra("id", bean.getData().get(0).getId());
                                    intent.putExtra("mobile", bean.getData().get(0).getMobile());
                                    intent.putExtra("username", bean.getData().get(0).getUsername());
                                    intent.putExtra("avatar", bean.getData().get(0).getAvatar());
                                    List<String> files = bean.getData().get(0).getFiles();
                                    intent.putExtra("img1", files.size() > 0 ? files.get(0) : "");
                                    intent.putExtra("img2", files.size() > 1 ? files.get(1) : "");
                                    intent.putExtra("img3", files.size() > 2 ? files.get(2) : "");
                                    startActivity(intent);
                                } else {
                                    // The friend page takes its own aid, aavatar and aname extras
                                    // with tag "0".
                                    Intent intent = new Intent(getContext(), FriendInfoActivity.class);
                                    intent.putExtra("aid", bean.getData().get(0).getId());
                                    intent.putExtra("aavatar", bean.getData().get(0).getAvatar());
                                    intent.putExtra("aname", bean.getData().get(0).getUsername());
                                    intent.putExtra("tag", "0");
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getContext(), "该用户不存在", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Shows the server's msg field. If that field is missing, the
                            // JSONException is swallowed and nothing is shown.
                            Toast.makeText(getContext(), root.getString("msg"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                    }

                }

                @Override
                public void onError(Response<String> response) {
                    // Unlike getmsg, a network failure here only dismisses the dialog and logs,
                    // with no toast.
                    mMProgressDialog.dismiss();
                    Log.e("searchUser", "onfail: " + response.getException());
                }
            });
}
}
