/*
 * Offers two ways to reach the publisher of a work entry: opening the dialer with the entry's
 * mobile number, or opening a chat screen for that user. The caller constructs the dialog, passes
 * the entry to setData and shows it. onCreate removes the title, inflates the layout and binds the
 * views with ButterKnife. The click handler then reads the stored entry. Chatting needs a saved
 * user token; without one the login screen opens instead and the dialog stays up.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.entity.MyWorkBean;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

/**
 * Tips:      用于我的工作详情  联系跳转弹框
 */

public class JieLianXiDialog extends Dialog {
    private View layout;
    private ExitListener exitListener;
    private Context context;
    /**
     * Entry supplied by setData; the click handler reads its mobile number, user id, username and
     * id.
     */
    private MyWorkBean.DataBean dataBean;
    @BindView(R.id.iv_cancle)
    ImageView ivCancle;
    @BindView(R.id.tv)
    TextView tv;

    public JieLianXiDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    public void setListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    private void init() {
        // Inflated against a throwaway FrameLayout with attachToRoot false, so the layout's root
        // parameters are kept while the view is passed to setContentView.
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_lianxi, new FrameLayout(context), false);
        // Binding must come before tv is used two lines below, because the bound fields are null
        // until then.
        ButterKnife.bind(this, layout);
        setContentView(layout);
        tv.setText("联系发布者");

    }

    @OnClick({R.id.iv_cancle, R.id.ll_call, R.id.ll_lianxi})
    public void onViewClicked(View view) {
        // setData must run first: while dataBean is null, every click is ignored, including the
        // close icon.
        if (dataBean != null) {
            switch (view.getId()) {
                case R.id.iv_cancle:
                    dismiss();
                    break;
                case R.id.ll_call:
                    //电话联系
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills in the number in the dialer, so no call permission is
                    // needed.
                    Uri data = Uri.parse("tel:" + dataBean.getMobile());
                    intent.setData(data);
                    context.startActivity(intent);
                    dismiss();
                    break;
                case R.id.ll_lianxi:
                    //未登录时先跳转登录
                    String user_token = PreferenceUtil.getPrefString(BaseApplication.getApp(), "user_token", "");
                    // An empty token, which is also the default when none is stored, means the
                    // user is not logged in. The return leaves the dialog open, so it is still
                    // there after login.
                    if (user_token.equals("")) {
                        ToastUtil.showShort(context, "请先登录");
                        Intent login = new Intent(context, LoginActivity.class);
                        context.startActivity(login);
                        return;
                    }

                    //打开聊天
                    Intent chat = new Intent(context, ChatShopActivity.class);
                    // The chat screen receives the publisher's id and name, the entry id as
                    // goods_id, an empty avatar and type_style "2".
                    chat.putExtra("aid", dataBean.getUserId());
                    chat.putExtra("aavatar", "");
                    chat.putExtra("aname", dataBean.getUsername());
                    chat.putExtra("goods_id", dataBean.getId());
                    chat.putExtra("type_style", "2");
                    context.startActivity(chat);
                    dismiss();
                    break;
            }
        }
    }

    public void setData(MyWorkBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }
}
