/*
 * Submits an after-sales request on top of ReasonActivity. initView reads the order id, amount and
 * list position from the intent, and the inherited submit button calls send with the trimmed
 * reason. send posts SaleAfter. On code 200 it opens TuikuanzhongActivity with the same amount,
 * the reason and the position, then closes this screen.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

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
 * The after-sales request of one goods of a store order: the amount, a reason picked from
 * ReasonDialog (it fills the field, which can also be typed), sent as SaleAfter; then the refund
 * progress page.
 */
public class ShouhouActivity extends ReasonActivity {
    @BindView(R.id.tv_money)
    TextView tvMoney;
    private String order_id;
    private String order_money;
    private int mPosition;

    @Override
    public int getLayout() {
        return R.layout.activity_shouhou;
    }

    @Override
    public void initView() {
        titleTitle.setText("申请售后");
        order_id = getIntent().getStringExtra("order_id");
        order_money = getIntent().getStringExtra("order_money");
        // -1 when the caller gives no f_position; the value is passed on unchanged either way.
        mPosition = getIntent().getIntExtra("f_position", -1);
        // The amount is shown as given, with no formatting: "25.00" reads ¥25.00.
        tvMoney.setText("¥" + order_money);
    }

    @Override
    protected void send(final String reason) {
        OkGo.<String>post(UrlConst.SaleAfter)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("order_id", order_id)
                .params("return_text", reason)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A getmsg result of 2 ends handling here, with no toast and no
                            // navigation.
                            if (CheckTokenUtil.getmsg(jsonObject, ShouhouActivity.this) == 2) {
                                return;
                            }
                            // The server msg is shown for success and failure alike.
                            ToastUtil.showShort(ShouhouActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                Intent intent = new Intent(ShouhouActivity.this, TuikuanzhongActivity.class);
                                intent.putExtra("return_status", "0");
                                intent.putExtra("order_money", order_money);
                                intent.putExtra("tuikuan_reason", reason);
                                intent.putExtra("f_position", mPosition);
                                startActivity(intent);
                                // Finishing after startActivity takes this form off the back
                                // stack, so going back from the progress page does not return to
                                // it.
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Network failures are only logged; nothing is disabled, so the user can
                        // submit again.
                        Log.e("saleAfter", "onfail: " + response.getException());
                    }
                });
    }
}
