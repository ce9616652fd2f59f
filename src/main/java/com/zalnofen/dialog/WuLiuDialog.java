/*
 * Displays shipment details (carrier, ship time and tracking number) from a ChaWuLiuBean.DataBean,
 * with a close icon. The view is built in setData rather than in onCreate, so setData must run
 * before show. It must also receive a non-null entry, because init reads three getters from it.
 * Each line shows a fixed label followed by the bean's value.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.adapter.WuLiuAdapter;
import com.zalnofen.entity.ChaWuLiuBean;
import com.zalnofen.listener.WuLiuListener;

/**
 * comment:   物流弹窗
 */

public class WuLiuDialog extends Dialog {
    private Context context;
    private View layout;
    private WuLiuAdapter wuLiuAdapter;
    private WuLiuListener wuLiuListener;
    /**
     * Entry passed to setData and read once by init. Later changes to the bean are not shown until
     * setData runs again.
     */
    private ChaWuLiuBean.DataBean dataBean;
    @BindView(R.id.tv_wuliu)
    TextView tvWuliu;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_danhao)
    TextView tvDanHao;

    public WuLiuDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
        // Requested here, before setData can set the content; after it the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content is built here; the view already exists from setData.
        super.onCreate(savedInstanceState);
    }

    public void setListener(WuLiuListener listener) {
        this.wuLiuListener = listener;
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_wuliu, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        // Plain concatenation, so a null carrier is shown as the label followed by "null".
        tvWuliu.setText("物流公司:"+dataBean.getLogistics());
        tvTime.setText("发货时间:"+dataBean.getFWTime());
        tvDanHao.setText("物流单号:"+dataBean.getOddNumbers());
    }

    public void setData(ChaWuLiuBean.DataBean data) {
        this.dataBean = data;
        // Every call inflates a new view and replaces the content.
        init();
    }


    @OnClick(R.id.iv_cancle)
    public void onViewClicked() {
        dismiss();
    }
}
