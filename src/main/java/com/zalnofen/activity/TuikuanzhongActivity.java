/*
 * Shows an order's refund state from extras in the launching Intent. The reason and amount are
 * shown as passed, and the status code chooses the title and tip. Leaving through the title back
 * view or the system back button does the same thing. If a list position was passed, it posts a
 * SwithMessage over EventBus. It then opens OrderActivity and finishes this screen.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.fragment.SwithMessage;

import org.greenrobot.eventbus.EventBus;

public class TuikuanzhongActivity extends BaseActivity {

    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.top_view)
    View topView;

    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_tip)
    TextView tvTip;


    private String money;
    private String return_status;
    private String tuikuan_reason;
    /**
     * Holds -1 when the "f_position" extra is absent, and that value suppresses the EventBus post
     * on exit.
     */
    private int mPosition;


    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
            mImmersionBar.statusBarView(topView)
                    .statusBarDarkFont(true, 0.2f)
                    .init();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                // A passed position of 0 or more posts the message, while a missing extra gives -1
                // and skips it. This branch matches onBackPressed, so change both together.
                if (mPosition > -1) {
                    SwithMessage swithMessage = new SwithMessage();
                    swithMessage.setCode(200);
                    swithMessage.setTwo(true);
                    swithMessage.setThree(true);
                    swithMessage.setZero(true);
                    EventBus.getDefault().post(swithMessage);
                }
                // Finishing after starting OrderActivity removes this screen from the back stack,
                // so back from OrderActivity does not return here.
                Intent intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_tuikuanzhong;
    }

    @Override
    public void initView() {
        money = getIntent().getStringExtra("order_money");
        return_status = getIntent().getStringExtra("return_status");
        tuikuan_reason = getIntent().getStringExtra("tuikuan_reason");
        mPosition = getIntent().getIntExtra("f_position", -1);

        tvReason.setText(tuikuan_reason);
        tvMoney.setText(money);
        // 退款状态: 0:退款申请已提交,等待商家同意;1商家同意,退款中;2退款成功;3商家拒绝退款
        switch (return_status) {
            // Both 0 and 1 fall through to the same in-progress title and tip.
            case "0":
            case "1":
                titleTitle.setText("退款中");
                tvTip.setText("卖家正在处理中...");
                break;
            case "2":
                titleTitle.setText("退款成功");
                tvTip.setText("卖家已同意了本次申请售后...");
                break;
            case "3":
                titleTitle.setText("退款失败");
                tvTip.setText("卖家拒绝了本次申请售后...");
                break;
        }

    }


    @Override
    public void initEvents() {

    }

    /**
     * super is not called: OrderActivity is started in this screen's place, and this screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        // The same guard, message and navigation as the back click in onClick.
        if (mPosition > -1) {
            SwithMessage swithMessage = new SwithMessage();
            swithMessage.setCode(200);
            swithMessage.setTwo(true);
            swithMessage.setThree(true);
            swithMessage.setZero(true);
            EventBus.getDefault().post(swithMessage);
        }
        Intent intent = new Intent(this, OrderActivity.class);
        startActivity(intent);
        finish();
    }
}
