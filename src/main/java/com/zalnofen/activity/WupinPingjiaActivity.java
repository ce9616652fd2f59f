/*
 * Collects one star rating and one text review per goods line of an order and posts each line
 * separately to OrderCommnet. initView takes the order lines from a sticky EventBus event and
 * builds one row per line, keeping editTexts, stars and sent as arrays indexed like list. The
 * submit button first requires text in every row, then sends each row not yet accepted; each
 * response marks its own row, and the screen closes only when every entry in sent is true.
 */
package com.zalnofen.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.OrderIdMessage;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reviews of a received store order, one row per goods (from the sticky OrderIdMessage): stars and
 * a text, each sent as OrderCommnet; the screen closes once every row is sent.
 */
public class WupinPingjiaActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.ll_body)
    LinearLayout llBody;

    private List<OrderIdMessage.DataBean> list;
    /**
     * Parallel to list and stars: entry i is the text box of row i, added in the same loop that
     * builds the row.
     */
    private List<EditText> editTexts = new ArrayList<>();
    /**
     * Star value per row as reported by the rating bar; starts at 5 to match the bar's initial
     * setting.
     */
    private float[] stars;
    /** Rows whose review the server accepted; they are not sent again. */
    private boolean[] sent;

    @Override
    public int getLayout() {
        return R.layout.activity_wupin_pingjia;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("评价");
        // Taken, not subscribed: the message is posted before this screen starts.
        OrderIdMessage message = EventBus.getDefault().removeStickyEvent(OrderIdMessage.class);
        list = message.getData();
        stars = new float[list.size()];
        sent = new boolean[list.size()];
        RequestOptions options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        for (int i = 0; i < list.size(); i++) {
            // Copied to a final local so each listener writes its own row's slot; the loop
            // variable i cannot be captured.
            final int index = i;
            OrderIdMessage.DataBean bean = list.get(i);
            View row = LayoutInflater.from(this).inflate(R.layout.item_wupin_pingjia, llBody, false);
            Glide.with(this).load(UrlConst.PICTURE_ADDRESS + bean.getPic()).apply(options).into((ImageView) row.findViewById(R.id.iv_pic));
            ((TextView) row.findViewById(R.id.tv_title)).setText(bean.getTitle());
            ((TextView) row.findViewById(R.id.tv_content)).setText(bean.getContent());
            RatingBar ratingBar = row.findViewById(R.id.star);
            // Set together with the bar, so a row left untouched is sent with 5 stars.
            stars[i] = 5;
            ratingBar.setStar(5);
            ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChange(float ratingCount) {
                    stars[index] = ratingCount;
                }
            });
            editTexts.add(row.findViewById(R.id.editText));
            llBody.addView(row);
        }
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.btn_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_determine:
                for (EditText editText : editTexts) {
                    // Checks every row, already sent ones included; one blank row, or one of only
                    // spaces, stops the submit before any request goes out.
                    if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                        ToastUtil.showShort(this, "请填写评价内容");
                        return;
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    // Rows accepted earlier are skipped, so after a partial failure a second press
                    // resends only the rest.
                    if (!sent[i]) {
                        orderCommnet(i);
                    }
                }
                break;
        }
    }

    private void orderCommnet(final int index) {
        OkGo.<String>post(UrlConst.OrderCommnet)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("order_id", list.get(index).getOrder_id())
                .params("content", editTexts.get(index).getText().toString().trim())
                .params("star", String.valueOf((int) stars[index]))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // When CheckTokenUtil.getmsg returns 2 the callback stops here, before
                            // the toast and before the row is marked.
                            if (CheckTokenUtil.getmsg(jsonObject, WupinPingjiaActivity.this) == 2) {
                                return;
                            }
                            ToastUtil.showShort(WupinPingjiaActivity.this, jsonObject.getString("msg"));
                            if (jsonObject.getInt("code") == 200) {
                                sent[index] = true;
                                // Any row still unsent keeps the screen open; the response that
                                // completes the last row closes it.
                                for (boolean rowSent : sent) {
                                    if (!rowSent) {
                                        return;
                                    }
                                }
                                finish();
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A transport failure leaves sent[index] false, so the row is resent on
                        // the next press.
                        Log.e("orderCommnet", "onfail: " + response.getException());
                    }
                });
    }
}
