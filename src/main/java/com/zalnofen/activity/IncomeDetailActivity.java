/*
 * Shows the user's balance and its movements, and reloads both each time the screen comes to the
 * front. onResume fires two independent posts through one helper, to Money and to money_detailed,
 * each with the stored token. The helper tells the replies apart by the url it was called with:
 * Money's data string goes into tvMoney, and the parsed movement list goes to MyProfitAdapter. The
 * recharge button opens ChongzhiActivity, so returning from it reloads the balance.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.adapter.MyProfitAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.MyProfitBean;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 余额: the balance (Money) and its movements (money_detailed); the recharge button opens ChongzhiActivity. */
public class IncomeDetailActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.rv)
    RecyclerView rv;
    /**
     * Receives the money_detailed list.
     */
    private MyProfitAdapter adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("我的余额");
        adapter = new MyProfitAdapter(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs in onResume rather than initData so the figures are fresh after a recharge. The two
        // replies may arrive in either order and touch different views.
        post(UrlConst.Money);
        post(UrlConst.money_detailed);
    }

    @OnClick({R.id.title_back, R.id.btn_recharge})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_recharge:
                startActivity(new Intent(this, ChongzhiActivity.class));
                break;
        }
    }

    /** Loads the balance (Money) or its movements (money_detailed). */
    private void post(final String url) {
        OkGo.<String>post(url)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A non-200 reply from either request shows its msg, so a failed pair
                            // can show two toasts.
                            if (jsonObject.getInt("code") != 200) {
                                ToastUtil.showShort(IncomeDetailActivity.this, jsonObject.getString("msg"));
                            } else if (url.equals(UrlConst.Money)) {
                                tvMoney.setText(jsonObject.getString("data"));
                            } else {
                                // Any url other than Money is taken as money_detailed, and the
                                // whole body is parsed by Gson into MyProfitBean.
                                adapter.setList(new Gson().fromJson(response.body(), MyProfitBean.class).getData().getList());
                            }
                        } catch (JSONException e) {
                            // A malformed body only prints its trace, and the views keep what they
                            // had.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("money--failed--" + response.getException());
                    }
                });
    }
}
