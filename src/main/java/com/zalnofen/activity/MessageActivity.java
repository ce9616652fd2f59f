/*
 * Shows the signed-in user's message list: a notice header above an expandable list of three fixed
 * groups, with one row per conversation partner. getmsg posts the stored token to the message
 * endpoint on every resume, then rebuilds groupList and childList from the reply and refreshes the
 * adapter. Live updates arrive as sticky SocketMessage events on the bus and are handed to handler
 * as what 1000. The handler patches or inserts the matching child row in place, but only once
 * getmsg has filled childList. A CheckTokenMessage on the bus makes getmsg run again.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.adapter.MyExpandableListViewAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.entity.ChildData;
import com.zalnofen.entity.GroupData;
import com.zalnofen.entity.MsgShopBean;
import com.zalnofen.entity.MyMsgBean;
import com.zalnofen.entity.SocketMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.expandableListView)
    ExpandableListView expandableListView;

    /**
     * Group headers in display order. Each code 200 reply in getmsg rebuilds it as shop, work,
     * goods, and the socket handler relies on that order when it turns type_style into an index.
     */
    private List<GroupData> groupList;
    /**
     * One child list per group, at the same index as its group in groupList. It is empty until the
     * first code 200 reply, and getmsg clears and refills it in place rather than assigning a new
     * list.
     */
    private List<List<ChildData>> childList;
    /**
     * Views inside the notice header layout, looked up once in initView and updated by getmsg.
     */
    TextView noticecontent, noticeTime, noticenum;
    RelativeLayout rl;
    MyExpandableListViewAdapter adapter;
    View layout;
    private MProgressDialog mMProgressDialog;
    /**
     * Reset for each socket message. It stays true when no existing child in the target group has
     * the sender's user id, which makes the handler insert a new row.
     */
    private boolean isNewSender = true;
    /**
     * Set when a CheckTokenMessage arrives, just before getmsg is re-run.
     */
    boolean tokenRetry = false;

    @Override
    public int getLayout() {
        return R.layout.activity_message;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    private Handler mHandler = new Handler();

    /**
     * Builds the progress dialog. Dismissing it, including by a touch outside, clears every
     * pending callback and message on mHandler.
     */
    private void configDialogDefault() {
        mMProgressDialog = new MProgressDialog.Builder(this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    @Override
    public void initView() {
        // Registration is checked again in onStart, so this guard keeps the bus from registering
        // the activity twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        configDialogDefault();
        //动态添加头布局，因为listview它本生没有头部，所以我们就可以用addHeaderView这个方法给ListView添加头部
        layout = LayoutInflater.from(this).inflate(R.layout.notice_head, expandableListView, false);
        noticecontent = layout.findViewById(R.id.message_tv);
        noticeTime = layout.findViewById(R.id.time_tv);
        noticenum = layout.findViewById(R.id.notice_number);
        rl = layout.findViewById(R.id.rl);
        layout.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageActivity.this, NoticeActivity.class);
                startActivity(intent);
            }
        });
        // The header is added before setAdapter, which ListView requires on older platform
        // versions. It stays hidden until getmsg gets a code 200 reply.
        expandableListView.addHeaderView(layout);
        layout.setVisibility(View.GONE);
        // Toggles the group itself and returns true, which consumes the click so the list's
        // default toggle does not also run. expandGroup with false opens the group without
        // animation.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });
        //真实数据，可以网络请求获得
        groupList = new ArrayList<>();
        childList = new ArrayList<>();
        //初始化适配器
        adapter = new MyExpandableListViewAdapter(MessageActivity.this, groupList, childList);
        expandableListView.setAdapter(adapter);
    }


    /**
     * Runs on the main thread whenever a CheckTokenMessage is posted, setting tokenRetry and then
     * fetching the list again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void onMessageEvent(CheckTokenMessage event) {
        tokenRetry = true;
        getmsg();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity stays registered through pause and stop until onDestroy, so socket events
        // still reach the handler while the page is in the background.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so the list is rebuilt each time the user returns to this
        // page.
        getmsg();
        //告诉app现在处于展示消息页面
        BaseApplication.getApp().setCode(5);
    }

    /**
     * Receives socket payloads forwarded by onMessageEvent(SocketMessage). Only what 1000 is
     * handled; any other message is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1000) {
                LogUtil.e("msgs:" + msg.obj.toString());
                msg.obj.toString();
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // Only "from9f" commands with a non-zero user_id go on. A message lacking
                    // either field, or no JSON at all, is dropped as well.
                    if (jsonObject.getString("cmd").equals("login") || jsonObject.getString("cmd").equals("error")
                            || !jsonObject.getString("cmd").equals("from9f")
                            || jsonObject.getString("user_id").equals("0")) {
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The payload is parsed a second time with Gson, but only after the JSON filter
                // above has let it through.
                MsgShopBean msgBean = new Gson().fromJson(msg.obj.toString(), MsgShopBean.class);
                int type_style = Integer.parseInt(msgBean.getTypeStyle());
                // Nothing is updated until getmsg has filled childList; a socket message that
                // arrives before that is dropped.
                if (childList.size() > 0) {
                    // type_style picks group type_style - 1 in the order getmsg builds: 1 shop, 2
                    // work, 3 goods. It must therefore be 1, 2 or 3.
                    List<ChildData> children = childList.get(type_style - 1);
                    isNewSender = true;
                    for (int i = 0; i < children.size(); i++) {
                        if (children.get(i).getId().equals(msgBean.getUserId())) {
                            //如果有，就替换
                            isNewSender = false;
                            children.get(i).setTime(msgBean.getCreateTime());
                            if (msgBean.getType().equals("1")) {
                                children.get(i).setContent(msgBean.getContent());
                            } else if (msgBean.getType().equals("2")) {
                                children.get(i).setContent("[图片]");
                            }
                            // The unread count is kept as a string. For example, a row at "3" that
                            // gets a text message takes the new content and time and becomes "4".
                            // A type other than 1 or 2 still updates the time and count but leaves
                            // the content as it was.
                            int num = Integer.parseInt(children.get(i).getNum()) + 1;
                            children.get(i).setNum(num + "");
                        }
                    }
                    // A sender with no row yet gets a new row at the top of its group, with count
                    // "1". The message's from id goes into goodsid, just as getmsg does.
                    if (isNewSender) {
                        ChildData childData = new ChildData();
                        childData.setUsername(msgBean.getUsername());
                        childData.setAvatar(msgBean.getAvatar());
                        childData.setTime(msgBean.getCreateTime());
                        childData.setId(msgBean.getUserId());
                        childData.setGoodsid(msgBean.getFromId());
                        if (msgBean.getType().equals("1")) {
                            childData.setContent(msgBean.getContent());
                        } else if (msgBean.getType().equals("2")) {
                            childData.setContent("[图片]");
                        }
                        childData.setNum("1");
                        children.add(0, childData);//顶置
                    }
                    // Every group is refreshed, not only the one that changed.
                    for (int i = 0; i < groupList.size(); i++) {
                        adapter.refresh(expandableListView, i);
                    }
                }


            }
        }
    };

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    public void getmsg() {
        // Requests the message summary with the saved token, tagged with this activity. On code
        // 200 it fills the notice header and rebuilds all three groups. Any other code shows the
        // server's msg as a toast, and a JSON parse error is silently ignored.
        OkGo.<String>post(UrlConst.mymsg)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("getmsg", "onSuccess: " + response.body());
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // CheckTokenUtil inspects the reply first; when it returns 2, the
                            // reply is not processed at all.
                            int tokenStatus = CheckTokenUtil.getmsg(jsonObject, MessageActivity.this);
                            if (tokenStatus != 2) {
                                if (jsonObject.getInt("code") == 200) {
                                    // The header first becomes visible here, on the first code 200
                                    // reply.
                                    layout.setVisibility(View.VISIBLE);
                                    MyMsgBean mybean = new Gson().fromJson(response.body(), MyMsgBean.class);
                                    noticeTime.setText(mybean.getData().getCreateTime());
                                    String num = mybean.getData().getCount();
                                    // Count "0" hides the badge and shows the no-new-messages
                                    // text. Count "3", for example, shows badge 3 and a text
                                    // saying 3 new messages were received.
                                    if (num.equals("0")) {
                                        noticenum.setVisibility(View.GONE);
                                        noticecontent.setText("暂无新消息");
                                    } else {
                                        noticenum.setVisibility(View.VISIBLE);
                                        noticenum.setText(num);
                                        noticecontent.setText("您收到" + num + "条新消息!");
                                    }
                                    noticenum.setText(mybean.getData().getCount());
                                    // Both lists are cleared and refilled together so they stay
                                    // index-aligned: shop at 0, work at 1, goods at 2.
                                    groupList.clear();
                                    childList.clear();
                                    GroupData shopGroup = new GroupData();
                                    shopGroup.setName("商城消息");//商城
                                    groupList.add(shopGroup);
                                    GroupData workGroup = new GroupData();
                                    workGroup.setName("工作消息");//工作
                                    groupList.add(workGroup);
                                    GroupData goodsGroup = new GroupData();
                                    goodsGroup.setName("物品消息");//物品
                                    groupList.add(goodsGroup);
                                    List<ChildData> shopChildren = new ArrayList<>();
                                    // Each server entry becomes one ChildData, the same way for
                                    // msg1, msg2 and msg3. The row id is the entry's auser id,
                                    // which the socket handler later matches against an incoming
                                    // message's user id.
                                    if (mybean.getData().getMsg1().size() > 0) {
                                        for (int i = 0; i < mybean.getData().getMsg1().size(); i++) {
                                            ChildData childdata = new ChildData();
                                            childdata.setUsername(mybean.getData().getMsg1().get(i).getUsername());
                                            childdata.setContent(mybean.getData().getMsg1().get(i).getContent());
                                            childdata.setAvatar(mybean.getData().getMsg1().get(i).getAvatar());
                                            childdata.setTime(mybean.getData().getMsg1().get(i).getCreateTime());
                                            childdata.setId(mybean.getData().getMsg1().get(i).getAuserId());
                                            childdata.setGoodsid(mybean.getData().getMsg1().get(i).getFromId());
                                            childdata.setNum(mybean.getData().getMsg1().get(i).getCount());
                                            shopChildren.add(childdata);
                                        }
                                    }
                                    childList.add(shopChildren);
                                    List<ChildData> workChildren = new ArrayList<>();
                                    if (mybean.getData().getMsg2().size() > 0) {
                                        for (int i = 0; i < mybean.getData().getMsg2().size(); i++) {
                                            ChildData childdata = new ChildData();
                                            childdata.setUsername(mybean.getData().getMsg2().get(i).getUsername());
                                            childdata.setContent(mybean.getData().getMsg2().get(i).getContent());
                                            childdata.setAvatar(mybean.getData().getMsg2().get(i).getAvatar());
                                            childdata.setTime(mybean.getData().getMsg2().get(i).getCreateTime());
                                            childdata.setId(mybean.getData().getMsg2().get(i).getAuserId());
                                            childdata.setGoodsid(mybean.getData().getMsg2().get(i).getFromId());
                                            childdata.setNum(mybean.getData().getMsg2().get(i).getCount());
                                            workChildren.add(childdata);
                                        }
                                    }
                                    childList.add(workChildren);
                                    List<ChildData> goodsChildren = new ArrayList<>();
                                    if (mybean.getData().getMsg3().size() > 0) {
                                        for (int i = 0; i < mybean.getData().getMsg3().size(); i++) {
                                            ChildData childdata = new ChildData();
                                            childdata.setUsername(mybean.getData().getMsg3().get(i).getUsername());
                                            childdata.setContent(mybean.getData().getMsg3().get(i).getContent());
                                            childdata.setAvatar(mybean.getData().getMsg3().get(i).getAvatar());
                                            childdata.setTime(mybean.getData().getMsg3().get(i).getCreateTime());
                                            childdata.setId(mybean.getData().getMsg3().get(i).getAuserId());
                                            childdata.setGoodsid(mybean.getData().getMsg3().get(i).getFromId());
                                            childdata.setNum(mybean.getData().getMsg3().get(i).getCount());
                                            goodsChildren.add(childdata);
                                        }
                                    }
                                    childList.add(goodsChildren);
                                    for (int i = 0; i < groupList.size(); i++) {
                                        adapter.refresh(expandableListView, i);
                                    }
                                } else {
                                    Toast.makeText(MessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures are only logged; the list keeps its previous contents.
                        Log.e("getmsg", "onfail: " + response.getException());
                    }
                });
    }


    /**
     * Because the subscription is sticky, the last SocketMessage posted before registration is
     * delivered as soon as the activity registers. Only code 5 is forwarded, wrapped as a what
     * 1000 Message for handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)//在ui线程执行
    public void onMessageEvent(SocketMessage event) {
        if (event.getCode() == 5) {
            android.os.Message msg = new android.os.Message();
            msg.what = 1000;
            msg.obj = event.getContent();
            // Sending through the handler means the payload is processed in a later main-loop
            // pass, not inside the bus callback.
            handler.sendMessage(msg);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This is the only place the activity unregisters, matching the registrations in initView
        // and onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
