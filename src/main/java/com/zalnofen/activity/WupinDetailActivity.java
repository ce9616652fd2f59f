/*
 * Shows one posted item fetched by its id and lets the viewer open the poster's profile, call,
 * chat or start an order. initView reads the intent extras, decides which bottom controls are
 * visible, requests the detail and wires pull-to-refresh to request it again. A successful
 * getDetail fills the views and stores the result in mData and mobile, which the click handlers
 * then read. Ordering takes two requests: the order button calls getMoney, and only its successful
 * reply posts a sticky one-item ShopEntity on EventBus and opens the confirm-order screen. When
 * the stored userid equals the poster's id, the call and chat bars turn gray and the order button
 * is hidden.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.adapter.WupinPicAdapter;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.FaBuDetail;
import com.zalnofen.entity.ShopEntity;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;
import com.zalnofen.view.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 物品的详情
 */
public class WupinDetailActivity extends BaseActivity{
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_xiangqing)
    TextView tvXiangqing;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.star)
    RatingBar star;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_genxin)
    TextView tvGenxin;
    @BindView(R.id.tv_liulan)
    TextView tvLiulan;
    @BindView(R.id.tv_lianxi)
    TextView tvLianxi;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.rv_pic)
    RecyclerView rvPic;
    @BindView(R.id.ll_call)
    LinearLayout llCall;
    @BindView(R.id.ll_lianxi)
    LinearLayout llLianxi;
    @BindView(R.id.tv_paixia)
    TextView tvPaiXia;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.ll_body)
    LinearLayout llBody;
    @BindView(R.id.iv_user)
    CircleImageView ivUser;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    private RequestOptions options;
    private WupinPicAdapter adapter;
    /**
     * Item id from the "fid" extra; it keys the detail request and is passed on to the order
     * screen.
     */
    private String fid;
    /**
     * Filled from the "id" extra and compared with the stored userid to detect the viewer's own
     * post.
     */
    private String user_id;//发布者的id
    private String mobile;//电话
    /**
     * Position from the "mIndex" extra, -1 when absent; it is handed unchanged to the order
     * screen.
     */
    private int mIndex;
    /**
     * Detail from the latest successful getDetail; it stays null until then, which is why the chat
     * and order handlers check it first.
     */
    private FaBuDetail.DataBean mData;
    private boolean isVisibility;
    /**
     * Balance text from the latest successful getMoney, forwarded as the "Ybi" extra.
     */
    String yMoney;
    private String tag;
    @Override
    public int getLayout() {
        return R.layout.activity_fabuwupin_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar
                .statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    @Override
    public void initView() {
        user_id = getIntent().getStringExtra("id");
        fid = getIntent().getStringExtra("fid");
        mIndex = getIntent().getIntExtra("mIndex",-1);
        // A missing extra counts as true, so the order button shows unless the caller passes
        // false; the own-post check below can still hide it.
        isVisibility = getIntent().getBooleanExtra("visibility", true);
        if (isVisibility){
            tvPaiXia.setVisibility(View.VISIBLE);
        }else{
            tvPaiXia.setVisibility(View.GONE);
        }
        // A true work_visibility hides the whole bottom bar and leaves isVisibility unchanged.
        boolean workVisibility = getIntent().getBooleanExtra("work_visibility", false);
        if (workVisibility){
            llBottom.setVisibility(View.GONE);
        }
        // Only sends the request; the views are filled later in the reply callback, not here.
        getDetail();

        // The stored userid (empty when none is saved) is compared with the poster's id; on a
        // match the call and chat taps also do nothing in onViewClicked, and the gray bars reflect
        // that.
        if (PreferenceUtil.getPrefString(WupinDetailActivity.this, "userid", "").equals(user_id)){
            llCall.setBackgroundColor(Color.GRAY);
            llLianxi.setBackgroundColor(Color.GRAY);
            tvPaiXia.setVisibility(View.GONE);
        }

        RequestOptions centerCrop = new RequestOptions().centerCrop();
        options = RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        // Item pictures are laid out three per row, with nested scrolling turned off for the grid.
        rvPic.setLayoutManager(new GridLayoutManager(WupinDetailActivity.this, 3));
        adapter = new WupinPicAdapter(WupinDetailActivity.this);
        rvPic.setNestedScrollingEnabled(false);
        rvPic.setAdapter(adapter);
        // Load-more is disabled, so pull-to-refresh is the only gesture, and it reloads the same
        // detail.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDetail();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back,R.id.iv_user,R.id.ll_call, R.id.ll_lianxi, R.id.tv_paixia})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.iv_user:
                // An empty stored token counts as logged out and leads to the login screen;
                // otherwise the poster's profile opens with type "2" and the poster id.
                if (PreferenceUtil.getPrefString(WupinDetailActivity.this,  "user_token", "").equals("")){
                    ToastUtil.showShort(WupinDetailActivity.this,"请先登录");
                    intent = new Intent(WupinDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    intent = new Intent(WupinDetailActivity.this, FabuInfoActivity.class);
                    intent.putExtra("type","2");
                    intent.putExtra("id",user_id);
                    startActivity(intent);
                }
                break;
            case R.id.ll_call://点击打电话
                // No dialing for one's own post; otherwise the system dialer opens with the
                // poster's number filled in, and ACTION_DIAL does not place the call by itself.
                if (!PreferenceUtil.getPrefString(WupinDetailActivity.this, "userid", "").equals(user_id)) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + mobile);
                    intent.setData(data);
                    startActivity(intent);
                }
                break;
            case R.id.ll_lianxi://点击聊天
                if (PreferenceUtil.getPrefString(WupinDetailActivity.this, "user_token", "").equals("")){
                    ToastUtil.showShort(WupinDetailActivity.this,"请先登录");
                    intent = new Intent(WupinDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    // Chat opens only after the detail has loaded and only for someone else's
                    // post; it passes the poster id and name, the item id, an empty avatar and
                    // style "3".
                    if (mData != null && !PreferenceUtil.getPrefString(WupinDetailActivity.this, "userid", "").equals(user_id)) {
                        intent = new Intent(WupinDetailActivity.this, ChatShopActivity.class);
                        intent.putExtra("aid", user_id);
                        intent.putExtra("aavatar", "");
                        intent.putExtra("aname", mData.getUsername());
                        intent.putExtra("goods_id", mData.getId());
                        intent.putExtra("type_style", "3");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_paixia://点击去拍下
                if (PreferenceUtil.getPrefString(WupinDetailActivity.this, "user_token", "").equals("")){
                    ToastUtil.showShort(WupinDetailActivity.this,"请先登录");
                    intent = new Intent(WupinDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else if (mData != null){
                    // The balance is fetched first; the order screen opens only from its success
                    // callback, which reads mData, so only once the detail has loaded.
                    getMoney();
                }
                break;
        }
    }
    /*
     * 获取详情
     */
    public void getDetail() {
        // Posts the item id to the detail endpoint; on code 200 the body is mapped to FaBuDetail
        // and the views are filled, while other codes leave the screen as it was.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("fid", fid);
        OkGo.<String>post(UrlConst.See_Forum)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both spinners are stopped before the body is read, in success and in
                        // error, so a pull refresh ends whatever the reply holds.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                        try {
                            JSONObject root = new JSONObject(response.body());
                            int code = root.getInt("code");
                            if (code == 200) {
                                // The body is parsed twice: org.json only to read code, then Gson
                                // for the typed data.
                                FaBuDetail faBuDetail = new Gson().fromJson(response.body(), FaBuDetail.class);
                                // Replacing mData and mobile here makes later call, chat and order
                                // taps use the newest reply.
                                mData = faBuDetail.getData();
                                mobile = mData.getMobile();
                                adapter.setList(faBuDetail.getData().getFiles());
                                tvName.setText(mData.getUsername());
                                Glide.with(WupinDetailActivity.this).load(UrlConst.PICTURE_ADDRESS+mData.getAvatar()).apply(options).into(ivUser);
                                // The server's star value is divided by 100 with integer
                                // truncation and capped at 5: "350" gives 3, and "720" gives 7,
                                // which becomes 5.
                                int starNum = Integer.parseInt(mData.getStar()) / 100;
                                if (starNum > 5){
                                    starNum = 5;
                                }
                                star.setStar(starNum);
                                tvTitle.setText(mData.getTitle());
                                tvPrice.setText(mData.getMoney());
                                tvGenxin.setText("更新: " + mData.getCreateTime());
                                tvLiulan.setText("浏览: " + mData.getBrowseNumber());
                                tvLianxi.setText("联系: " + mData.getBrowseNumber());
                                tvContent.setText(mData.getContent());
                                // The body container is made visible only after every field above
                                // has been set.
                                llBody.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadmore();
                    }
                });
    }

    /**
     * Posts the stored token to the balance endpoint. Code 200 turns the cached mData into a
     * one-item order and opens the confirm screen; any other code shows the server's msg.
     */
    public void getMoney() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", PreferenceUtil.getPrefString(BaseApplication.getContext(), "user_token", ""));

        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params(hashMap)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.e("money--onSuccess--"+response.body());
                        try {
                            JSONObject root = new JSONObject(response.body());
                            int code = root.getInt("code");
                            if (code == 200){
                                // The balance is read as a string and only forwarded, never parsed
                                // here.
                                yMoney = root.getString("data");
                                Intent intent = new Intent(WupinDetailActivity.this, ConfirmOrderActivity.class);
                                intent.putExtra("fid", fid);
                                ShopEntity shopEntity = new ShopEntity();
                                List<ShopEntity.DataBean> datas = new ArrayList<>();
                                shopEntity.setData(datas);
                                // The single order line copies the item: quantity "1", an empty
                                // color, and the item's title, price and content.
                                ShopEntity.DataBean dataBean = new ShopEntity.DataBean();
                                dataBean.setColor("");
                                dataBean.setName(mData.getTitle());
                                dataBean.setNum("1");
                                dataBean.setMoney(mData.getMoney());
                                // Only the first picture becomes the line's image; with no
                                // pictures, pic stays unset.
                                if (mData.getFiles().size() > 0){
                                    dataBean.setPic(mData.getFiles().get(0));
                                }
                                dataBean.setContent(mData.getContent());
                                shopEntity.getData().add(dataBean);
                                // Posted sticky so the confirm screen, which starts after this
                                // post, still receives it when it subscribes; EventBus keeps only
                                // the latest sticky ShopEntity, so a newer post replaces this one.
                                EventBus.getDefault().postSticky(shopEntity);
                                // The balance, index and source marker travel as intent extras,
                                // while the order line itself goes through EventBus.
                                intent.putExtra("Ybi", yMoney);
                                intent.putExtra("mIndex", mIndex);
                                intent.putExtra("from", "1");
                                startActivity(intent);
                            }else{
                                ToastUtil.showShort(WupinDetailActivity.this,root.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failure is only logged; no screen opens and no message is shown.
                        Log.e("money", "onfail: " +response.getException());

                    }
                });
    }
    /**
     * On a press outside a focused text box the keyboard is hidden before normal dispatch; none of
     * the views bound here is an EditText, so this acts only on one elsewhere in the layout.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {//如果是视图以外的位置 把键盘隐藏
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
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
     * True only for a focused EditText whose window rectangle does not contain the touch; the
     * comparisons are strict, so a touch exactly on an edge counts as outside.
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
