/*
 * Lets the user reach the poster of an item. setData supplies the poster's record and the item id.
 * The dialog then offers dialing the poster's number, opening an in-app chat, or closing. The chat
 * path checks the stored user token and sends users without one to the login screen instead. The
 * layout is inflated and bound in onCreate.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.activity.ChatShopActivity;
import com.zalnofen.activity.LoginActivity;
import com.zalnofen.entity.LookBean;
import com.zalnofen.listener.ExitListener;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

public class FaLianXiDialog extends Dialog {

    @BindView(R.id.tv)
    TextView tv;

    private ExitListener exitListener;
    private View layout;
    private Context context;
    private LookBean.DataBean dataBean;
    /**
     * The item id, passed to the chat screen as goods_id.
     */
    private String fid;

    public FaLianXiDialog(Context context) {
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
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_lianxi, new FrameLayout(context), false);
        ButterKnife.bind(this, layout);
        setContentView(layout);
        tv.setText("联系投递者");
    }

    @OnClick({R.id.ll_call, R.id.ll_lianxi, R.id.iv_cancle})
    public void onViewClicked(View view) {
        // Until setData is called, every click is ignored, including the close icon.
        if (dataBean == null){
            return;
        }
        switch (view.getId()) {
            case R.id.ll_call:
                // 用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call itself.
                Uri data = Uri.parse("tel:" + dataBean.getMobile());
                intent.setData(data);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.ll_lianxi:
                // An empty stored token counts as logged out. In that case the dialog stays open
                // behind the login screen.
                if (PreferenceUtil.getPrefString(BaseApplication.getApp(), "user_token", "").equals("")) {
                    ToastUtil.showShort(context, "请先登录");
                    Intent login = new Intent(context, LoginActivity.class);
                    context.startActivity(login);
                } else {
                    Intent chat = new Intent(context, ChatShopActivity.class);
                    chat.putExtra("aid", dataBean.getUserId());
                    // The avatar extra is sent empty and type_style is fixed at "2".
                    chat.putExtra("aavatar", "");
                    chat.putExtra("aname", dataBean.getUsername());
                    chat.putExtra("goods_id", fid);
                    chat.putExtra("type_style", "2");
                    context.startActivity(chat);
                    dismiss();
                }
                break;
            case R.id.iv_cancle:
                dismiss();
                break;
        }
    }

    public void setData(LookBean.DataBean dataBean,String fid){
        this.dataBean=dataBean;
        this.fid = fid;
    }
}
