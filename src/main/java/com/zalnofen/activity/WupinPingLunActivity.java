/*
 * Lets the user rate an ordered item with stars and text, then posts the review. initView fills
 * the picture, title and price from the intent and records each star change in starNum. The submit
 * button needs both a rating and text, and isSuccess stops a second submit while one is pending or
 * after a success. A code-200 reply closes the screen; any other reply, a parse failure or a
 * network error clears the flag so the user can submit again.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//订单-评论的物品
public class WupinPingLunActivity extends BaseActivity{
    @BindView(R.id.title_back)
    TextView titleBack;
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.rl_reason)
    RelativeLayout rlReason;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.btn_determine)
    Button btnDetermine;
    @BindView(R.id.star)
    RatingBar star;
    /**
     * High-priority image load with the default picture shown when loading fails.
     */
    RequestOptions options;
    private String fid;
    private String title;
    private String pic;
    private String price;
    /**
     * Other party's id from the "auser_id" extra, sent with the review.
     */
    private String auser_id;
    /**
     * Rating as text from the star bar, so a float of 4.0 becomes "4.0"; it stays null until the
     * first change, which blocks submitting.
     */
    private String starNum;
    /**
     * Set while a submit is on its way and after a code-200 response; then the submit button
     * sends nothing.
     */
    private boolean isSuccess = false;
    @Override
    public int getLayout() {
        return R.layout.activity_wupin_pinglun;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarView(topView)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        RequestOptions centerCrop = new RequestOptions().centerCrop();
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        fid = getIntent().getStringExtra("fid");
        title = getIntent().getStringExtra("title");
        pic = getIntent().getStringExtra("pic");
        price = getIntent().getStringExtra("price");
        auser_id = getIntent().getStringExtra("auser_id");
        Glide.with(WupinPingLunActivity.this).load(UrlConst.PICTURE_ADDRESS+pic).apply(options).into(iv);
        tvTitle.setText(title);
        tvPrice.setText(price);
        star.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount) {
                // Each change overwrites the value, so only the last rating is sent.
                starNum = String.valueOf(ratingCount);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back,R.id.btn_determine})
    public void onViewClicked(View view) {
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_determine:
                // Checks run in order, a missing rating first and then empty text, and only when
                // both pass can a request go out.
                if (TextUtils.isEmpty(starNum)){
                    ToastUtil.showShort(WupinPingLunActivity.this,"请评价物品星级");
                }else if (TextUtils.isEmpty(editText.getText().toString())){
                    ToastUtil.showShort(WupinPingLunActivity.this,"请评价商品");
                }else{
                    if (!isSuccess){
                        // Set while the request is out too, so a second tap sends nothing.
                        isSuccess = true;
                        FaBiao();
                    }
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the click handler to this activity.
        ButterKnife.bind(this);
    }

    /**
     * Sends the token (an empty string when none is stored), the item id, the other party's id, a
     * fixed type "3", the review text and the star text to the evaluate endpoint.
     */
    public void FaBiao() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));
        hashMap.put("fid", fid);
        hashMap.put("auser_id", auser_id);
        hashMap.put("type", "3");
        hashMap.put("content", editText.getText().toString());
        hashMap.put("star", starNum);

        OkGo.<String>post(UrlConst.Evaluate)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--"+response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            int code = root.getInt("code");
                            // Code 200 keeps the flag set and closes the screen; the msg toast
                            // shows in both branches.
                            if (code == 200){
                                isSuccess = true;
                                ToastUtil.showShort(WupinPingLunActivity.this,root.getString("msg"));
                                finish();
                            }else{
                                isSuccess = false;
                                ToastUtil.showShort(WupinPingLunActivity.this,root.getString("msg"));
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON or lacks code or msg clears the flag
                            // without any toast.
                            isSuccess = false;
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure also lets the button send again, and the exception is
                        // only logged.
                        isSuccess = false;
                        Log.e("money", "onfail: " +response.getException());

                    }
                });
    }
}
