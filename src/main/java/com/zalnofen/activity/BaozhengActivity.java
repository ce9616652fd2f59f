/*
 * Shows the deposit amount the server reports and lets the user pay it from the balance. initData
 * fetches the amount once, when the screen is created. The confirm button posts the payment. On a
 * 200 reply the is_bond preference becomes "1", a local "bond" broadcast is sent and the screen
 * closes; any other reply only shows its message.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴纳保证金: shows the deposit (bondinfo) and pays it from the balance (is_bond). Once paid, pref
 * is_bond is "1" and the "bond" broadcast tells the Mine tab.
 */
public class BaozhengActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;

    @Override
    public int getLayout() {
        return R.layout.activity_baozheng;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("缴纳保证金");
    }

    @Override
    public void initData() {
        // The amount arrives as the data string and is shown after a yuan sign, so data "500"
        // shows "¥500". A reply that is not 200 leaves the text view as laid out.
        OkGo.<String>post(UrlConst.bondinfo)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                tvMoney.setText("¥" + jsonObject.getString("data"));
                            } else {
                                ToastUtil.showShort(BaozhengActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks code, data or msg, is only
                            // printed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("bond--failed--" + response.getException());
                    }
                });
    }

    @OnClick({R.id.title_back, R.id.determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.determine:
                pay();
                break;
        }
    }

    private void pay() {
        // Only the token is sent; the request carries no amount.
        OkGo.<String>post(UrlConst.is_bond)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The message is shown before the code is checked, so it appears on
                            // success and on failure alike.
                            ToastUtil.showShort(BaozhengActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                // The preference is written before the broadcast, so any receiver
                                // that reads is_bond already sees "1".
                                PreferenceUtil.setPrefString(BaozhengActivity.this, "is_bond", "1");
                                LocalBroadcastManager.getInstance(BaozhengActivity.this).sendBroadcast(new Intent("bond"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("is_bond--failed--" + response.getException());
                    }
                });
    }
}
