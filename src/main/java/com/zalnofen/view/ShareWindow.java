/*
 * Shows a bottom share sheet with two targets, WeChat and QQ, which share the same web page built
 * from the id passed to the constructor. The constructor dims the activity and shows the popup,
 * then creates the Tencent instance and the UI listener that the QQ path needs, so sharing works
 * only after construction has finished. The WeChat path sends its request through the API object
 * held in BaseApplication.mWxApi and gets no callback here. The QQ path reports completion and
 * cancellation through MyIUiListener.
 */
package com.zalnofen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.util.ToastUtil;

public class ShareWindow {

    private Context mContext;
    private View view;
    private PopupWindow popupWindow;
    @BindView(R.id.ll_wechat)
    LinearLayout llWechat;
    @BindView(R.id.ll_qq)
    LinearLayout llQq;
    private Tencent mTencent;
    private Bundle params;
    /**
     * Created once in the constructor and passed to every QQ share started from this window.
     */
    public MyIUiListener uiListener;
    private String id;

    public ShareWindow(View view, Context context, String id) {
        mContext = context;
        this.id = id;
        this.view = view;
        popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_layout, null);
        ButterKnife.bind(this, contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
        //第一个是appId，第二个是context上下文对象。
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
        uiListener = new MyIUiListener();
    }


    /**
     * Both ids must match clickable views in share_layout; the popup stays open after either share
     * starts.
     */
    @OnClick({R.id.ll_wechat, R.id.ll_qq})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_wechat:
                showShareWechat();
                break;
            case R.id.ll_qq:
                showShareqq();
                break;
        }
    }



    /**
     * Builds a default-type QQ share with a fixed title, a fixed summary and a target URL that
     * ends with the id, then hands it to the SDK with the context cast back to an Activity. params
     * is replaced with a new Bundle on each call.
     */
    public void showShareqq() {
        params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);;
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "帮帮任务");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "分享与你");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://www.share.example/api/member/friends_circle.html?id="+id);
        mTencent.shareToQQ((Activity) mContext, params, uiListener);
    }

    /**
     * Makes a request identifier from the current time in milliseconds, prefixed by the type when
     * one is given. For example, "Req" at 12345 ms gives "Req12345", and a null type gives
     * "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Wraps the same page URL in a WeChat media message, with the same title and description as
     * the QQ path. The message is sent to a single chat (WXSceneSession), not to the timeline
     * scene.
     */
    public void showShareWechat() {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = "http://www.share.example/api/member/friends_circle.html?id="+id;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = "帮帮任务";
        msg.description = "分享与你";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("Req");
        req.message= msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        BaseApplication.mWxApi.sendReq(req);
    }

    /**
     * Receives QQ share results; success and cancel each show a short toast.
     */
    class MyIUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToastUtil.showShort(mContext, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {
            ToastUtil.showShort(mContext, "取消分享");
        }
    }

    enum SHARE_TYPE {
        Type_WXSceneSession, Type_WXSceneTimeline
    }

}
