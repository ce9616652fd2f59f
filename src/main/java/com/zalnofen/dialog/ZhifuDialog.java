/*
 * Collects a payment password and delivers it through EventBus instead of a listener.
 * setInitMessage must be called before show, because onCreate builds the view and copies the
 * title, amount and balance into it at that point. When PayPsdInputView reports a finished entry,
 * send posts a SuccessMessage with code 200 and the entered string, then closes the dialog. If the
 * dialog stops before a password is sent, onStop posts the same message with an empty password, so
 * subscribers also get a result when the user backs out.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.SuccessMessage;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.view.PayPsdInputView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

/**
 * comment:   支付弹窗
 */

public class ZhifuDialog extends Dialog {
    private Context context;
    /**
     * High-priority request that falls back to the default_pic mipmap when the avatar fails to
     * load.
     */
    RequestOptions avatarOptions;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.password)
    PayPsdInputView passwordInputView;
    @BindView(R.id.iv_pic)
    CircleImageView ivPic;
    @BindView(R.id.tv_yue)
    TextView tvYue;
    private String title;
    private String money;
    private String yueMoney;

    /**
     * True from onCreate until a password is sent. onStop uses it to tell a dialog that closed
     * early from a completed one.
     */
    private boolean isStart = false;
    String pass;

    public ZhifuDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before init, so any stop after creation counts as unfinished until a password
        // arrives.
        isStart = true;
        init();

    }

    public void init() {
        // 加载布局文件
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_zhifu, new FrameLayout(context), false);
        setContentView(view);
        ButterKnife.bind(this, view);
        RequestOptions requestOptions = new RequestOptions().centerCrop();
        avatarOptions = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        // The avatar path is read from the "avatar" preference and appended to the PICTURE_ADDRESS
        // base.
        Glide.with(context).load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(context, "avatar", "")).apply(avatarOptions).into(ivPic);

        tvTitle.setText(title);
        tvMoney.setText(money);
        // The balance gets the prefix "余额¥", so "12.50" is shown as 余额¥12.50.
        tvYue.setText("余额¥" + yueMoney);

        // The entry is compared against an empty string. Both outcomes clear isStart and forward
        // what was typed, so either callback ends the entry.
        passwordInputView.setComparePassword("", new PayPsdInputView.onPwdListener() {
            @Override
            public void onDifference(String oldPsd) {
                isStart = false;
                send(oldPsd);

            }

            @Override
            public void onEqual(String psd) {
                isStart = false;
                send(psd);
            }
        });

    }

    /**
     * Subscribers receive code 200 and the entered password; dismiss follows the post.
     */
    public void send(String psd) {
        SuccessMessage message = new SuccessMessage();
        message.setCode(200);
        message.setInputPwd(psd);
        //通过EventBus发出输入的密码
        EventBus.getDefault().post(message);
        dismiss();
    }

    @Override
    protected void onStop() {
        // isStart is still true here when the dialog closes without a password, for example
        // through the delete icon, and in that case an empty password is posted.
        if (isStart) {
            send("");
        }
        super.onStop();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @OnClick(R.id.iv_delete)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the values. They are displayed when onCreate runs init, so calls made after the
     * dialog is shown do not update the view.
     */
    public void setInitMessage(String title, String money, String yueMoney) {
        this.title = title;
        this.money = money;
        this.yueMoney = yueMoney;
    }
}
