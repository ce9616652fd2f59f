/*
 * Shows a friend's profile from the intent extras at once, then replaces the name, remark and
 * pictures with data from FriendInfo. remark is the shared state: showRemark sets it from the
 * FriendInfo reply and from each "modifybeizhu" local broadcast. The click handlers read it to
 * prefill the remark editor and to choose the chat title. Deleting asks for confirmation, posts
 * FriendDel, and on code 200 broadcasts "delfriend" and closes. The receiver registered in
 * initView is unregistered in onDestroy.
 */
package com.zalnofen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FriendInfoBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's profile (extras aid, aname, aavatar): their name and the remark the user gave them
 * (set in ModifyBeizhuActivity), pictures of their circle (the album opens from them), a message
 * (the one-to-one chat), and deleting the friend (FriendDel, then the "delfriend" broadcast).
 */
public class FriendInfoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_beizhu)
    TextView tvBeizhu;
    @BindView(R.id.iv1)
    ImageView iv1;
    @BindView(R.id.iv2)
    ImageView iv2;
    @BindView(R.id.iv3)
    ImageView iv3;
    @BindView(R.id.btn_add)
    View btnAdd;
    /**
     * The friend's user id, sent as auser_id to FriendInfo and FriendDel and passed on to the
     * other screens.
     */
    private String aid;
    /**
     * Starts from the aname extra and is overwritten by the username from FriendInfo.
     */
    private String name;
    /**
     * Never null, because showRemark turns null into ""; an empty remark means none is set.
     */
    private String remark = "";
    /**
     * Receives the new remark through the "modifybeizhu" local broadcast, so the label updates
     * without a reload.
     */
    private final BroadcastReceiver remarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showRemark(intent.getStringExtra("remark"));
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_user_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        aid = getIntent().getStringExtra("aid");
        name = getIntent().getStringExtra("aname");
        btnAdd.setVisibility(View.GONE);
        tvName.setText(name);
        // Loaded before the request, so the header is filled at once.
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + getIntent().getStringExtra("aavatar"))
                .apply(new RequestOptions().error(R.mipmap.default_pic)).into(ivUser);
        // Registered before any remark can be edited; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(remarkReceiver, new IntentFilter("modifybeizhu"));
    }

    @Override
    public void initData() {
        OkGo.<String>post(UrlConst.FriendInfo)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("auser_id", aid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject root = new JSONObject(response.body());
                            // When the token check returns 2, handling stops without a toast.
                            if (CheckTokenUtil.getmsg(root, FriendInfoActivity.this) == 2) {
                                return;
                            }
                            if (root.getInt("code") != 200) {
                                ToastUtil.showShort(FriendInfoActivity.this, root.getString("msg"));
                                return;
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON ends handling silently; Gson parsing happens
                            // only after the code check has passed.
                            return;
                        }
                        FriendInfoBean.DataBean data = new Gson().fromJson(response.body(), FriendInfoBean.class).getData();
                        name = data.getUsername();
                        tvName.setText(name);
                        showRemark(data.getRemark());
                        // Fills at most three image slots. With five files only the first three
                        // load; with one file, iv2 and iv3 keep their previous content. Empty
                        // names are skipped.
                        List<String> files = data.getFiles();
                        ImageView[] album = {iv1, iv2, iv3};
                        for (int i = 0; i < album.length && i < files.size(); i++) {
                            if (!TextUtils.isEmpty(files.get(i))) {
                                Glide.with(FriendInfoActivity.this).load(UrlConst.PICTURE_ADDRESS + files.get(i)).into(album[i]);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("friendInfo--failed--" + response.getException());
                    }
                });
    }

    private void showRemark(String remark) {
        // null and "" both mean no remark, and the label then prompts the user to set one. For
        // example, "Tom" shows "备注: Tom".
        this.remark = remark == null ? "" : remark;
        tvBeizhu.setText(this.remark.isEmpty() ? "设置备注" : "备注: " + this.remark);
    }

    @OnClick({R.id.title_back, R.id.iv_write, R.id.tv_beizhu, R.id.rl_xiangce, R.id.btn_send, R.id.btn_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_write:
            case R.id.tv_beizhu:
                // The current remark prefills the editor; the new remark comes back by broadcast.
                startActivity(new Intent(this, ModifyBeizhuActivity.class).putExtra("remark", remark).putExtra("auser_id", aid));
                break;
            case R.id.rl_xiangce:
                startActivity(new Intent(this, CircleXiangceActivity.class).putExtra("id", aid));
                break;
            case R.id.btn_send:
                // The chat title is the remark when one is set, otherwise the name.
                startActivity(new Intent(this, ChatDanActivity.class).putExtra("aid", aid).putExtra("aname", remark.isEmpty() ? name : remark));
                break;
            case R.id.btn_delete:
                // delete runs only after the user confirms.
                new AlertDialog.Builder(this)
                        .setMessage("确定删除该好友吗")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        })
                        .show();
                break;
        }
    }

    private void delete() {
        OkGo.<String>post(UrlConst.FriendDel)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("auser_id", aid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject root = new JSONObject(response.body());
                            // The server's message is shown for success and failure alike.
                            ToastUtil.showShort(FriendInfoActivity.this, root.getString("msg"));
                            if (root.getInt("code") == 200) {
                                // Other screens learn of the deletion through the "delfriend"
                                // local broadcast before this screen closes.
                                LocalBroadcastManager.getInstance(FriendInfoActivity.this).sendBroadcast(new Intent("delfriend"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("friendDel--failed--" + response.getException());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initView; without it the broadcast manager would keep a
        // reference to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(remarkReceiver);
    }
}
