/*
 * Shows one order's picture, title and price from the launching intent and posts a cancellation
 * with a typed reason. initView reads the extras fid, title, pic and price and fills the views.
 * The confirm button calls cancelOrder only when the reason box has text, and the screen closes
 * once the server answers with code 200. A touch outside a focused text box hides the soft
 * keyboard, and then the touch is dispatched as usual.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//订单-取消订单
public class WupinCancleActivity extends BaseActivity{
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
    @BindView(R.id.tv_reason)
    TextView tvReason;
    /**
     * Glide options set in initView: load at high priority and show the default picture when
     * loading fails.
     */
    RequestOptions options;
    /**
     * Order id from the "fid" extra; cancelOrder sends it back as the order key.
     */
    private String fid;
    private String title;
    private String pic;
    private String price;

    @Override
    public int getLayout() {
        return R.layout.activity_wupin_cancle;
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
        // The image address is the fixed picture prefix followed by the relative path from the
        // "pic" extra.
        Glide.with(WupinCancleActivity.this).load(UrlConst.PICTURE_ADDRESS+pic).apply(options).into(iv);
        tvTitle.setText(title);
        tvPrice.setText(price);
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
                // TextUtils.isEmpty is true only for zero length, so the toast appears only when
                // nothing is typed; any other text goes on to cancelOrder.
                if (TextUtils.isEmpty(editText.getText().toString())){
                    ToastUtil.showShort(WupinCancleActivity.this,"请填写订单取消原因");
                }else{
                    cancelOrder();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated fields and the click handler to this activity's views.
        ButterKnife.bind(this);
    }
    /**
     * Sends the stored login token (an empty string when none is saved), the order id, a fixed
     * title string and the typed reason as form fields; the request is tagged with this activity.
     */
    public void cancelOrder() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(BaseApplication.context, "user_token", ""));
        hashMap.put("fid", fid);
        hashMap.put("title", "不想买");
        hashMap.put("content", editText.getText().toString());

        OkGo.<String>post(UrlConst.Order_cancel)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--"+response.body());
                        try {
                            // The reply's msg is shown whatever the code, and only code 200 closes
                            // the screen, so the user can try again otherwise; a body that is not
                            // JSON or lacks code or msg ends in the catch and shows nothing.
                            JSONObject root = new JSONObject(response.body());
                            int code = root.getInt("code");
                            if (code == 200){
                                ToastUtil.showShort(BaseApplication.context,root.getString("msg"));
                                finish();
                            }else{
                                ToastUtil.showShort(BaseApplication.context,root.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network failure is only logged; the screen stays open with the reason
                        // still typed in.
                        Log.e("money", "onfail: " +response.getException());

                    }
                });
    }
    /**
     * Only a press (ACTION_DOWN) is checked for hiding the keyboard before normal dispatch; other
     * actions go to the window first and fall back to onTouchEvent when no view consumes them.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {//如果是视图以外的位置 把键盘隐藏
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is not null here, because isShouldHideInput returns true only for a
                    // non-null EditText.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle, taken from
     * getLocationInWindow plus its width and height. The comparisons are strict: a box at left 40,
     * top 300, 600 wide and 120 tall spans x 40 to 640 and y 300 to 420, so a touch at (100, 350)
     * gives false, while (100, 500) or exactly (40, 350) gives true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
