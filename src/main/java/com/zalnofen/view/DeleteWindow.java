/*
 * Shows a centred confirmation popup over a dimmed activity and passes a tap on its confirm
 * control to a listener supplied by the caller. The constructor builds and shows the popup
 * immediately, so setOnClickListener is called on a window that is already visible. Until a
 * listener is set, the confirm tap does nothing and the popup stays open. Any dismissal restores
 * the activity's full opacity.
 */
package com.zalnofen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.listener.OnClickListener;

public class DeleteWindow {
    private Context mContext;
    private PopupWindow popupWindow;
    private View view;
    String size;
    String color;
    String number;
    OnClickListener listener;

    public DeleteWindow(View view, Context context) {
        mContext = context;
        this.view = view;
        popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.delete_window, null);
        ButterKnife.bind(this, contentView);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The context must be an Activity for this cast; its window alpha stays at 0.5 while the
        // popup is open.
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
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The popup is dismissed before the listener runs, so the activity is back at full opacity
     * when the callback starts. With no listener set, the tap is ignored.
     */
    @OnClick({R.id.enter})
    public void onViewClicked() {
        if (listener != null) {
            popupWindow.dismiss();
            listener.onClick();
        }
    }

    /**
     * May be called at any time after construction; the last listener set is the one the confirm
     * tap uses.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
