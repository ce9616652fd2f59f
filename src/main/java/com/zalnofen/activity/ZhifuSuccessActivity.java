package com.zalnofen.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;

/**
 * Shown after a paid publish or payment: says it succeeded and shows the amount (extra
 * "pay_money"). The button closes it.
 */
public class ZhifuSuccessActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.tv_money)
    TextView tvMoney;

    @Override
    public int getLayout() {
        return R.layout.activity_zhifu_success;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        tvMoney.setText("支付金额: ¥" + getIntent().getStringExtra("pay_money"));
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.btn_back)
    public void onViewClicked() {
        finish();
    }
}
