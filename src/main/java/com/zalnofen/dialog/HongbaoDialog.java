/*
 * Takes a payment password for a red-packet payment from the user's balance. setInitMessage
 * supplies the title, amount and balance before the first show. init shows the user's avatar and
 * those texts. Completing password entry posts the token, amount and password to the balance-pay
 * endpoint under a progress dialog. On code 200 the dialog closes and the StringListener receives
 * the amount. Any other code closes it and shows the server's msg as a toast.
 */
package com.zalnofen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.maning.mndialoglibrary.MProgressDialog;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.listener.StringListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.PayPsdInputView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HongbaoDialog extends Dialog {

    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.iv_pic)
    CircleImageView ivPic;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.password)
    PayPsdInputView passwordInputView;
    @BindView(R.id.tv_yue)
    TextView tvYue;
    private Context context;
    private String title;
    private String money;
    private String yueMoney;
    private StringListener stringListener;
    private MProgressDialog mMProgressDialog;
    /**
     * Its pending callbacks are cleared whenever the progress dialog is dismissed.
     */
    private Handler mHandler = new Handler();

    public HongbaoDialog(Context context) {
        super(context, R.style.Translucent_NoTitle);
        this.context = context;
    }

    private void configDialogDefault() {
        // The progress dialog can be cancelled by touching outside it, and its dismissal empties
        // mHandler's queue.
        mMProgressDialog = new MProgressDialog.Builder(context).isCanceledOnTouchOutside(true).setOnDialogDismissListener(new MProgressDialog.OnDialogDismissListener() {
            @Override
            public void dismiss() {
                mHandler.removeCallbacksAndMessages(null);
            }
        }).build();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    public void setListener(StringListener stringListener) {
        this.stringListener = stringListener;
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_zhifu, new FrameLayout(context), false);
        // The content view is set before binding here. This works because binding reads the
        // inflated view, not the window.
        setContentView(view);
        ButterKnife.bind(this, view);
        configDialogDefault();
        new RequestOptions()
                .centerCrop();
        // Loads at high priority and shows the default picture while loading and on error.
        RequestOptions avatarOptions = RequestOptions.priorityOf(Priority.HIGH)
                .error(R.mipmap.default_pic)
                .placeholder(R.mipmap.default_pic);
        Glide.with(context)
                .load(UrlConst.PICTURE_ADDRESS + PreferenceUtil.getPrefString(getContext(), "avatar", ""))
                .apply(avatarOptions)
                .into(ivPic);
        tvTitle.setText(title);
        tvMoney.setText(money);
        // The balance is shown after a fixed prefix, so "12.50" displays as 余额¥12.50.
        tvYue.setText("余额¥" + yueMoney);
        // Comparing against an empty password means that whichever callback fires, the entered
        // password is submitted. The server decides whether it is correct.
        passwordInputView.setComparePassword("", new PayPsdInputView.onPwdListener() {
            @Override
            public void onDifference(String oldPsd) {
                gettrue();
            }

            @Override
            public void onEqual(String psd) {
                gettrue();
            }
        });
    }

    @OnClick({R.id.iv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                dismiss();
                break;
        }
    }

    /**
     * Must be called before the first show because init reads these values once. money is also the
     * amount that gettrue sends and reports.
     */
    public void setInitMessage(String title, String money, String yueMoney) {
        this.title = title;
        this.money = money;
        this.yueMoney = yueMoney;
    }

    String pass;

    /**
     * Runs when password entry completes. The request is tagged with this dialog so it can be
     * cancelled by tag.
     */
    public void gettrue() {
        mMProgressDialog.show("请求中");
        Map<String, String> map = new HashMap<>();
        map.put("token", PreferenceUtil.getPrefString(getContext(), "user_token", ""));
        map.put("money", money);
        map.put("pay_password", passwordInputView.getPasswordString());
        OkGo.<String>post(UrlConst.is_money_pay).tag(this).params(map).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                mMProgressDialog.dismiss();
                LogUtil.e("yanzheng--onSuccess--" + response.body());
                JSONObject root = null;
                try {
                    root = new JSONObject(response.body());
                    // The success path closes the dialog only when a listener is set, so without
                    // one a code-200 reply leaves it open.
                    if (root.getInt("code") == 200) {
                        if (stringListener != null) {
                            dismiss();
                            stringListener.onClick(money);
                        }
                    } else {
                        dismiss();
                        ToastUtil.showShort(BaseApplication.getContext(), root.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On a network failure the progress is hidden and the exception is logged. The
                // dialog stays open with the entered password.
                mMProgressDialog.dismiss();
                Log.e("yanzheng", "onfail: " + response.getException());
            }
        });
    }
}
