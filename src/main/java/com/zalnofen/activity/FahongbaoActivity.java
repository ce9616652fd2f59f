/*
 * Gathers the packet details, checks them, and hands them back to the caller through the activity
 * result once HongbaoDialog reports the payment. initData loads the current balance from Money so
 * the dialog can show it. Until that reply arrives, or if it fails, the dialog shows "0.00". The
 * type toggle flips bonusType and its label together.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.HongbaoDialog;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发红包: the amount, how many packets and their kind ("1" 拼手气, random shares; "0" 普通, equal
 * shares), paid from the balance with the pay password (HongbaoDialog). Returns result 1 with
 * money, bonus_type and num. A "num" extra fixes the count (a one-to-one chat: one packet).
 */
public class FahongbaoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.et_num)
    EditText etNum;
    @BindView(R.id.ll_num)
    View llNum;
    @BindView(R.id.tv_type)
    TextView tvType;
    /**
     * Starts at "1" (拼手气); each tap on tv_type flips it between "1" and "0".
     */
    private String bonusType = "1";
    /**
     * Replaced only by a code-200 Money reply; otherwise it stays "0.00".
     */
    private String balance = "0.00";

    @Override
    public int getLayout() {
        return R.layout.activity_fahongbao;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("发红包");
        String num = getIntent().getStringExtra("num");
        if (num != null) {
            // The fixed count fills the hidden field, so the send check reads it just like a typed
            // value.
            etNum.setText(num);
            llNum.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                // The balance arrives as the data string and is passed to the
                                // dialog unchanged.
                                balance = jsonObject.getString("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        LogUtil.e("money--failed--" + response.getException());
                    }
                });
    }

    @OnClick({R.id.title_back, R.id.tv_type, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_type:
                bonusType = bonusType.equals("1") ? "0" : "1";
                tvType.setText(bonusType.equals("1") ? "拼手气红包" : "普通红包");
                break;
            case R.id.btn_send:
                final String money = etMoney.getText().toString();
                final String num = etNum.getText().toString();
                // The checks run in order, so when both fields are invalid only the amount message
                // shows. An amount such as "0" or "0.00" is rejected because it is not above zero.
                if (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0) {
                    ToastUtil.showShort(this, "请输入红包金额");
                } else if (TextUtils.isEmpty(num) || Integer.parseInt(num) < 1) {
                    ToastUtil.showShort(this, "请输入红包个数");
                } else {
                    HongbaoDialog dialog = new HongbaoDialog(this);
                    dialog.setInitMessage("红包", money, balance);
                    dialog.setListener(new StringListener() {
                        @Override
                        public void onClick(String paid) {
                            // Result code 1 tells the caller a packet was paid; money and num are
                            // strings exactly as typed.
                            setResult(1, new Intent().putExtra("money", money).putExtra("bonus_type", bonusType).putExtra("num", num));
                            finish();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }
}
