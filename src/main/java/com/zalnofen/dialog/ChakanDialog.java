/*
 * Dialog that shows an order's state, the other party's name, a time, and the recipient's name,
 * address and phone. The layout is inflated and bound in onCreate, which Dialog runs on its first
 * show or create(), so setData must be called after that. The status string picks which of two
 * blocks is visible, and the wording and time label inside it.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.entity.WuPinMessage;

public class ChakanDialog extends Dialog {

    private Context context;
    private View layout;
    private boolean isShow = false;
    @BindView(R.id.iv_cancle)
    ImageView ivCancle;
    @BindView(R.id.tv_real_name)
    TextView tvRealName;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_tip1)
    TextView tvTip1;
    @BindView(R.id.tv_two_name)
    TextView tvTwoName;
    @BindView(R.id.tv_tip2)
    TextView tvTip2;

    public ChakanDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting a window feature has to happen before setContentView, which init calls.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        // The throwaway FrameLayout lets the root's layout parameters be resolved without
        // attaching the view; setContentView attaches it.
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_chakan, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
    }

    @OnClick(R.id.iv_cancle)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancle:
                this.dismiss();
                break;
        }
    }

    /**
     * Status "2" shows the first block with the order time, and "4" and "5" show it with the
     * shipping time. "3" and "6" show the second block with the shipping time and leave the tip
     * texts unchanged. Any other status changes neither block, nor the name or time.
     */
    public void setData(WuPinMessage wuPinMessage, String status) {
        switch (status) {
            case "2":
                tvTip1.setText("正在等待");
                tvTip2.setText("付款");
                ll.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                tvName.setText(wuPinMessage.getData().getUsername());
                tvTime.setText("订单时间:" + wuPinMessage.getData().getToTime());
                break;
            case "3":
            case "6":
                ll2.setVisibility(View.VISIBLE);
                ll.setVisibility(View.GONE);
                tvTwoName.setText(wuPinMessage.getData().getUsername());
                tvTime.setText("发货时间:" + wuPinMessage.getData().getToTime());
                break;
            case "4":
                tvTip1.setText("等待");
                tvTip2.setText("确认收货");
                ll.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                tvName.setText(wuPinMessage.getData().getUsername());
                tvTime.setText("发货时间:" + wuPinMessage.getData().getToTime());
                break;
            case "5":
                tvTip1.setText("等待");
                tvTip2.setText("评论");
                ll.setVisibility(View.VISIBLE);
                ll2.setVisibility(View.GONE);
                tvName.setText(wuPinMessage.getData().getUsername());
                tvTime.setText("发货时间:" + wuPinMessage.getData().getToTime());
                break;
        }
        // The recipient lines are filled for every status, including ones no case handles.
        tvRealName.setText("收件人:" + wuPinMessage.getData().getToShName());
        tvAddress.setText("收货地址:" + wuPinMessage.getData().getToShAddres());
        tvPhone.setText("联系电话:" + wuPinMessage.getData().getToShMobile());
    }
}
