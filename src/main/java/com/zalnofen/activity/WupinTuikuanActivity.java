/*
 * Shows a bought item (picture, title and price from the intent extras) and posts a refund request
 * for it to Refund. send overrides a hook of ReasonActivity and receives the reason as a string;
 * this class supplies only the layout, the item display and the request, keyed by the item's fid.
 */
package com.zalnofen.activity;

import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The refund request of a bought item: the item, a reason picked from ReasonDialog (it fills the
 * field, which can also be typed), sent as Refund.
 */
public class WupinTuikuanActivity extends ReasonActivity {
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    /**
     * Id of the bought item from the "fid" extra; the only item key sent with the refund.
     */
    private String fid;

    @Override
    public int getLayout() {
        return R.layout.activity_wupin_tuikuan;
    }

    @Override
    public void initView() {
        // titleTitle is not bound in this class, so it comes from ReasonActivity.
        titleTitle.setText("申请退款");
        fid = getIntent().getStringExtra("fid");
        RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        // The pic extra is a path appended to PICTURE_ADDRESS; a failed load shows default_pic.
        Glide.with(this).load(UrlConst.PICTURE_ADDRESS + getIntent().getStringExtra("pic")).apply(options).into(iv);
        tvTitle.setText(getIntent().getStringExtra("title"));
        tvPrice.setText(getIntent().getStringExtra("price"));
    }

    @Override
    protected void send(String reason) {
        OkGo.<String>post(UrlConst.Refund)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("fid", fid)
                .params("content", reason)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // getmsg returning 2 ends the callback before any toast.
                            if (CheckTokenUtil.getmsg(jsonObject, WupinTuikuanActivity.this) == 2) {
                                return;
                            }
                            ToastUtil.showShort(WupinTuikuanActivity.this, jsonObject.getString("msg"));
                            // Only code 200 closes the screen; other codes leave it open with msg
                            // shown, so the reason can be changed and sent again.
                            if (jsonObject.getInt("code") == 200) {
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Transport errors are only logged; the screen stays open.
                        Log.e("refund", "onfail: " + response.getException());
                    }
                });
    }
}
