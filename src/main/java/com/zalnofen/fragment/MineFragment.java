/*
 * Builds the profile tab: user name, balance, avatar and a status label, plus buttons that open
 * the account screens. Content comes from stored preferences and is reloaded in init on every
 * onResume, which also asks the server for the balance through getMoney. initData registers
 * LocalReceiver with LocalBroadcastManager for three actions, so avatar and label changes
 * announced elsewhere appear without a resume, and onDestroy unregisters it. The label tvShiming
 * and its click target both depend on user_type: type "1" uses the is_sm flag and
 * RealNameActivity, and any other type uses is_bond and BaozhengActivity.
 */
package com.zalnofen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.zalnofen.R;
import com.zalnofen.activity.AddressActivity;
import com.zalnofen.activity.BaozhengActivity;
import com.zalnofen.activity.IncomeDetailActivity;
import com.zalnofen.activity.MessageActivity;
import com.zalnofen.activity.MyBankcardActivity;
import com.zalnofen.activity.MyCodeActivity;
import com.zalnofen.activity.MyDevelopmentActivity;
import com.zalnofen.activity.MyFabuActivity;
import com.zalnofen.activity.MyInfoActivity;
import com.zalnofen.activity.MyProfitActivity;
import com.zalnofen.activity.MyWorkActivity;
import com.zalnofen.activity.MyWupinActivity;
import com.zalnofen.activity.OrderActivity;
import com.zalnofen.activity.RealNameActivity;
import com.zalnofen.activity.SettingActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends BaseFragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.title_setup)
    TextView titleSetup;
    @BindView(R.id.title_news)
    TextView titleNews;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.tv_shiming)
    TextView tvShiming;
    @BindView(R.id.rl_mine)
    RelativeLayout rlMine;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.ll_work)
    LinearLayout llWork;
    @BindView(R.id.ll_wupin)
    LinearLayout llWupin;
    @BindView(R.id.ll_development)
    LinearLayout llDevelopment;
    @BindView(R.id.ll_fabu)
    LinearLayout llFabu;
    @BindView(R.id.ll_order)
    LinearLayout llOrder;
    @BindView(R.id.ll_bankcard)
    LinearLayout llBankcard;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.ll_profit)
    LinearLayout llProfit;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.ll_tuijian)
    LinearLayout llTuijian;
    /**
     * Copied from preferences by init, which fills them only when a token is stored; type is read
     * again by onViewClicked and stays null until that first happens.
     */
    String token;
    String type;
    String username;
    String is_sm;
    String avatar;
    String is_bond;
    /**
     * Created together in initData and released in onDestroy, which therefore needs initData to
     * have run.
     */
    private LocalReceiver localReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;

    public MineFragment() {
        // Required empty public constructor
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        // Requests dark status-bar text and passes the toolbar to ImmersionBar as the title bar,
        // so it is adjusted for the status bar.
        mImmersionBar.statusBarDarkFont(true, 0.2f).titleBar(toolbar).init();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
        // Local broadcasts stay inside this app's process; a sender must use this shared manager
        // and one of the three actions added below.
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("avatarchange");
        intentFilter.addAction("realname");
        intentFilter.addAction("bond");
        localReceiver = new LocalReceiver();
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);
    }

    /**
     * Non-static so it can reach the fragment's views and getContext() directly.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter lets only the three actions through, so getAction() is never null here
            // and no other case occurs.
            switch (intent.getAction()) {
                case "avatarchange":
                    // Reads the path from preferences, not from the intent, so a sender must save
                    // "avatar" before broadcasting avatarchange.
                    avatar = PreferenceUtil.getPrefString(getContext(), "avatar", "");
                    LogUtil.e("avatar" + avatar);
                    RequestOptions options = new RequestOptions().centerCrop();
                    RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                            .error(R.mipmap.default_pic);
                    // Same loading as init: the stored path is appended to PICTURE_ADDRESS and
                    // default_pic appears if the load fails.
                    Glide.with(getContext()).load(UrlConst.PICTURE_ADDRESS + avatar).apply(avatarOptions).into(ivUser);
                    break;
                case "realname":
                    // realname and bond both hide the label whatever user_type is; no flag is
                    // saved here, so the next init shows it again unless is_sm or is_bond changed
                    // in preferences.
                    tvShiming.setVisibility(View.GONE);
                    break;
                case "bond":
                    tvShiming.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running on each resume picks up preference values changed by the screens opened from
        // this tab.
        init();
    }

    private void init() {
        token = PreferenceUtil.getPrefString(getContext(), "user_token", "");
        // With no stored token nothing is read or requested, and the views keep what they showed
        // before.
        if (!TextUtils.isEmpty(token)) {
            getMoney();
            username = PreferenceUtil.getPrefString(getContext(), "username", "");
            tvName.setText(username);
            type = PreferenceUtil.getPrefString(getContext(), "user_type", "");
            // Example: user_type "1" with is_sm "0" shows the label with the first text, and any
            // other type with is_bond "1" hides it. A missing flag reads as an empty string, which
            // is not "0", so the label is hidden.
            if (type.equals("1")) {
                is_sm = PreferenceUtil.getPrefString(getContext(), "is_sm", "");
                if (is_sm.equals("0")) {
                    tvShiming.setVisibility(View.VISIBLE);
                    tvShiming.setText("去实名认证");
                } else {
                    tvShiming.setVisibility(View.GONE);
                }
            } else {
                is_bond = PreferenceUtil.getPrefString(getContext(), "is_bond", "");
                if (is_bond.equals("0")) {
                    tvShiming.setVisibility(View.VISIBLE);
                    tvShiming.setText("缴纳保证金");
                } else {
                    tvShiming.setVisibility(View.GONE);
                }
            }
            avatar = PreferenceUtil.getPrefString(getContext(), "avatar", "");
            LogUtil.e("avatar" + avatar);
            RequestOptions options = new RequestOptions().centerCrop();
            RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                    .error(R.mipmap.default_pic);
            Glide.with(getContext()).load(UrlConst.PICTURE_ADDRESS + avatar).apply(avatarOptions).into(ivUser);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.title_setup, R.id.title_news, R.id.rl_mine, R.id.tv_shiming, R.id.ll_work, R.id.ll_fabu, R.id.ll_wupin
            , R.id.ll_order, R.id.ll_bankcard, R.id.ll_address, R.id.v_divider, R.id.ll_profit, R.id.ll_development, R.id.tv_money, R.id.ll_tuijian})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.title_setup://设置
                intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.title_news://消息
                intent = new Intent(getContext(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_mine:
                intent = new Intent(getContext(), MyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_shiming:
                // Uses the same test on type as init, so the screen opened matches the label's
                // text.
                if (type.equals("1")) {
                    intent = new Intent(getContext(), RealNameActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getContext(), BaozhengActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_work://我的工作
                intent = new Intent(getContext(), MyWorkActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_fabu:
                intent = new Intent(getContext(), MyFabuActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_wupin:
                intent = new Intent(getContext(), MyWupinActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_order:
                intent = new Intent(getContext(), OrderActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_money:
            case R.id.v_divider:
                intent = new Intent(getContext(), IncomeDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_bankcard:
                intent = new Intent(getContext(), MyBankcardActivity.class);
                // Bank card and address screens are both opened with the string extra "tag" set to
                // "0".
                intent.putExtra("tag", "0");
                startActivity(intent);
                break;
            case R.id.ll_address:
                intent = new Intent(getContext(), AddressActivity.class);
                intent.putExtra("tag", "0");
                startActivity(intent);
                break;
            case R.id.ll_profit:
                intent = new Intent(getContext(), MyProfitActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_development:
                intent = new Intent(getContext(), MyDevelopmentActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_tuijian:
                intent = new Intent(getContext(), MyCodeActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void getMoney() {
        // The token goes as a form parameter from a map; init calls this only when a token is
        // stored.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""));
        PostRequest request = OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params(params);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtil.e("money--onSuccess--" + response.body());
                try {
                    JSONObject root = new JSONObject(response.body());
                    // On code 200 the data string is shown after a fixed prefix in tvMoney; any
                    // other code shows the server's msg as a short toast.
                    if (root.getInt("code") == 200) {
                        tvMoney.setText("余额: ¥" + root.getString("data"));
                    } else {
                        ToastUtil.showShort(getContext(), root.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing code, data or msg key only prints a stack trace,
                    // leaving the balance text unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network failures are only logged, so the previous balance stays on screen.
                Log.e("money", "onfail: " + response.getException());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this, the manager would keep this receiver and deliver to it after the fragment
        // is destroyed.
        localBroadcastManager.unregisterReceiver(localReceiver);
    }
}
