/*
 * Shows the user's bank cards from the server, either as a plain list or as a picker, depending on
 * the "tag" intent extra. getcard posts the stored token and fills BankcardAdapter. It runs on
 * every onResume, so returning from AddBankcardActivity reloads the list, and it runs again
 * whenever a CheckTokenMessage arrives over EventBus. With tag "1", tapping a card finishes with
 * result code 1 and the card's number, type, holder name and phone as extras. The back key
 * finishes with result code 2 and no extras, and with tag "0" the add-card row is shown after a
 * successful load.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.R;
import com.zalnofen.adapter.BankcardAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.CardBean;
import com.zalnofen.entity.CheckTokenMessage;
import com.zalnofen.listener.BankcardLisener;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankcardActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rv)
    RecyclerView rv;
    @BindView(R.id.rl_add)
    RelativeLayout rlAdd;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    private BankcardAdapter adapter;
    /**
     * Launch mode from the "tag" extra: "1" picks a card, "0" lists cards with the add-card row.
     * Callers must supply it, because initView and getcard call equals on it.
     */
    String tag;
    private Handler mHandler = new Handler();
    /**
     * Built once in configDialogDefault and shared by every getcard call; both reply paths dismiss
     * it.
     */
    private MProgressDialog mMProgressDialog;

    @Override
    public int getLayout() {
        return R.layout.activity_my_bankcard;
    }

    /**
     * 重写父类的方法实现自己的状态栏的相应设置
     */
    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        configDialogDefault();
        tag = getIntent().getStringExtra("tag");

        adapter = new BankcardAdapter(this, tag);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);//多余滑动
        // Only picker mode gets a click listener here; in any other mode no listener is set on the
        // adapter.
        if (tag.equals("1")) {
            adapter.setBankcardLisener(new BankcardLisener() {
                @Override
                public void onClick(CardBean.DataBean bean) {
                    Intent intent = new Intent();
                    intent.putExtra("bank_card", bean.getBankCard());
                    intent.putExtra("bank_type", bean.getBankType());
                    intent.putExtra("bank_username", bean.getBankUsername());
                    intent.putExtra("bank_mobile", bean.getBankMobile());
                    // Result code 1 tells the caller a card was chosen; onBackPressed uses 2 for
                    // leaving without a choice.
                    setResult(1, intent);
                    finish();
                }
            });
        }
    }

    private void configDialogDefault() {

        // Tapping outside closes the dialog, and the dismiss listener then removes every pending
        // callback and message on mHandler.
        mMProgressDialog = new MProgressDialog.Builder(MyBankcardActivity.this)
                .isCanceledOnTouchOutside(true)
                .setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
                    @Override
                    public void dismiss() {
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }).build();
    }

    /**
     * Set to true by the first CheckTokenMessage and never reset, so from then on getcard loads
     * without showing the progress dialog.
     */
    boolean tokenChecked = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CheckTokenMessage event) {
        tokenChecked = true;
        getcard();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, and EventBus rejects
        // registering the same subscriber twice, hence the check.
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
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initData refreshes the list each time the screen comes back,
        // such as after adding a card.
        getcard();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.rl_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_add:
                // No result is requested, because the new card appears through the reload in
                // onResume.
                Intent intent = new Intent(this, AddBankcardActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void getcard() {
        if (!tokenChecked) {
            mMProgressDialog.show("请求中");
        }
        // The request is tagged with this activity. The token comes from preferences, or an empty
        // string when none is stored, and "type" is always sent as "1".
        OkGo.<String>post(UrlConst.GetBankcard)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("type", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getcard", "onSuccess: " + response.body());
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2, the body is not processed
                            // further; any other value falls through to the code check.
                            if (CheckTokenUtil.getmsg(object, MyBankcardActivity.this) != 2) {
                                int code = object.getInt("code");
                                if (code == 200) {
                                    CardBean bean = new Gson().fromJson(response.body(), CardBean.class);
                                    // Each successful load passes the full card list from the
                                    // reply to setList.
                                    adapter.setList(bean.getData());
                                    if (tag.equals("0")) {
                                        rlAdd.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Toast.makeText(MyBankcardActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        mMProgressDialog.dismiss();
                        Log.e("getcard", "onfail: " + response.getException());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The title back button calls finish alone, which leaves the default RESULT_CANCELED,
        // while the back key reports code 2.
        setResult(2, intent);
        finish();
    }
}
