/*
 * Shows a "payment complete" tip after a payment. The "tag" extra set by the launching screen
 * decides what the continue button and the back key do: "0" (which ChongzhiActivity sends) opens
 * IncomeDetailActivity, and "1" closes this screen. With any other tag, both actions do nothing.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;

public class ChongzhiSuccessActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    private String payMoney;

    String tag;
    
    @Override
    public int getLayout() {
        return R.layout.activity_zhifusuccesss;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        // Read once here. The continue button and the back key both depend on it.
        tag = getIntent().getStringExtra("tag");
        tvTip.setText("支付完成");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick(R.id.tv_continue)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_continue:
                // Opening IncomeDetailActivity does not finish this screen, so it remains
                // underneath.
                if (tag.equals("0")) {
                    Intent intent = new Intent(this, IncomeDetailActivity.class);
                    startActivity(intent);
                } else if (tag.equals("1")) {
                    finish();
                }
                break;

        }

    }

    /**
     * Overrides the default back behaviour, so back closes the screen only for tag "1".
     */
    @Override
    public void onBackPressed() {
        if (tag.equals("0")) {
            Intent intent = new Intent(this, IncomeDetailActivity.class);
            startActivity(intent);
        } else if (tag.equals("1")) {
            finish();
        }
    }

}
