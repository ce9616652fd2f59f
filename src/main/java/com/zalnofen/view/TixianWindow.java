/*
 * Shows a bottom sheet of payout options over a dimmed activity. The first option only shows a
 * toast. The second and third open WithdrawalsActivity with tag "2" or "3" when a stored account
 * preference allows it, and otherwise show a toast. tv4 just closes the sheet. Every handled tap
 * dismisses the popup, and dismissal restores the activity's full opacity.
 */
package com.zalnofen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.activity.WithdrawalsActivity;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

public class TixianWindow {
    private Context mContext;
    private PopupWindow popupWindow;
    private View view;
   @BindView(R.id.tv1)
    TextView tv1;
    @BindView(R.id.tv2)
    TextView tv2;
    @BindView(R.id.tv3)
    TextView tv3;
    @BindView(R.id.tv4)
    TextView tv4;


    public TixianWindow(View view, Context context) {
        mContext = context;
        this.view = view;
        popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.tixian_window, null);
        ButterKnife.bind(this, contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The context must be an Activity for this cast; the alpha of 0.5 set here is undone only
        // by the dismiss listener.
        final Activity activity = (Activity) context;
        final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }


    /**
     * The four ids must match clickable views in tixian_window; ll1 to ll3 lead to the three
     * actions and tv4 only closes.
     */
    @OnClick({R.id.ll1, R.id.ll2, R.id.ll3,R.id.tv4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll1:
                ToastUtil.showShort(mContext,"敬请期待");
                popupWindow.dismiss();
                break;
            case R.id.ll2:
                // This path goes ahead only when the alipay_account preference is not empty; a
                // missing key reads as the empty default and counts as not bound.
                if(TextUtils.isEmpty(PreferenceUtil.getPrefString(mContext, "alipay_account", ""))){
                    ToastUtil.showShort(mContext,"请先去绑定支付宝");
                }else {
                    Intent intent=new Intent(mContext,WithdrawalsActivity.class);
                    intent.putExtra("tag","2");
                    mContext.startActivity(intent);
                }
                popupWindow.dismiss();
                break;
            case R.id.ll3:
                // This path is blocked only when bank_card holds exactly "0". A missing key reads
                // as the empty default, which is not "0", so it goes on to WithdrawalsActivity.
                if(PreferenceUtil.getPrefString(mContext, "bank_card", "").equals("0")){
                    ToastUtil.showShort(mContext,"请先去绑定银行卡");
                }else {
                    Intent intent=new Intent(mContext,WithdrawalsActivity.class);
                    intent.putExtra("tag","3");
                    mContext.startActivity(intent);
                }
                // Dismissed whether or not the activity started, so the sheet never stays open
                // after a choice.
                popupWindow.dismiss();
                break;
            case R.id.tv4:
                popupWindow.dismiss();
                break;
        }

    }


}
