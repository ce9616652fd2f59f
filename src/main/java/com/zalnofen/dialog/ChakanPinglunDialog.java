/*
 * Dialog that shows one review: the reviewer's avatar, name, text, time and star rating. Views are
 * inflated and bound in onCreate, which Dialog runs on its first show or create(), so setData must
 * come after that.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.PingJiaBean;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ChakanPinglunDialog extends Dialog {

    private Context context;
    private View layout;

    @BindView(R.id.iv_cancle)
    ImageView ivCancle;
    @BindView(R.id.iv)
    CircleImageView mIv;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.star)
    RatingBar mStar;
    @BindView(R.id.tv_reason)
    TextView tvReason;
    @BindView(R.id.tv_time)
    TextView tvTime;
    /**
     * Kept from setData, though only its first element is displayed.
     */
    private List<PingJiaBean.DataBean> data;
    RequestOptions options;

    public ChakanPinglunDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView in init.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_chakanpinglun, new FrameLayout(context), false);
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

    public void setData(List<PingJiaBean.DataBean> data) {
        this.data = data;
        new RequestOptions().centerCrop();
        // Loads at high priority and shows a default picture on failure; no placeholder is set
        // while loading.
        options = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic);
        // The list needs at least one element; only index 0 is shown.
        PingJiaBean.DataBean dataBean = data.get(0);
        tvName.setText(dataBean.getUsername());
        tvReason.setText(dataBean.getContent());
        tvTime.setText(dataBean.getCreateTime());
        // The star text must parse as a float, and only the upper end is capped, so "6" shows 5
        // and "3.5" shows 3.5.
        float starNum = Float.parseFloat(dataBean.getStar());
        if (starNum>5){
            starNum = 5;
        }
        mStar.setStar(starNum);
        // Loads from the avatar path appended to the shared picture address, using the context
        // given at construction.
        Glide.with(context)
                .load(UrlConst.PICTURE_ADDRESS + dataBean.getAvatar())
                .apply(options)
                .into(mIv);

    }
}
