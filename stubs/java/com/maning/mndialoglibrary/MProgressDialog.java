/*
 * Stand-in for the MNProgressHUD progress dialog (not served by any registry): a dialog with a
 * spinner and a message, built the way the app builds it.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MProgressDialog {
    private final Dialog dialog;
    private final TextView message;

    private MProgressDialog(Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        box.addView(new ProgressBar(context));
        message = new TextView(context);
        box.addView(message);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.dismissListener != null) {
            final OnDialogDismissListener listener = builder.dismissListener;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    listener.dismiss();
                }
            });
        }
    }

    public void show(String msg) {
        message.setText(msg);
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    public interface OnDialogDismissListener {
        void dismiss();
    }

    public static class Builder {
        private final Context context;
        private boolean canceledOnTouchOutside;
        private OnDialogDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDialogDismissListener(OnDialogDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public MProgressDialog build() {
            return new MProgressDialog(this);
        }
    }
}
