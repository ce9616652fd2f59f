/*
 * Shows one goods item and drives its purchase. The item's fields come from the intent extras in
 * initView, and its page loads in a WebView. Either buy button, once a token is stored, records
 * toWhere and starts a chain. getMoney fetches the balance into yMoney, then getGoodsAttr fetches
 * the specs and opens BuyDialog with both, so the dialog opens only when both replies have code
 * 200. While the screen is started, a CodeMessage with code 200 on the EventBus triggers addCart
 * with the chosen attr_id and num.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.dialog.BuyDialog;
import com.zalnofen.entity.CodeMessage;
import com.zalnofen.entity.GuiGeBean;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A goods item: its page (GoodsDetail) in a WebView, its shop, 加入购物车 and 立即购买. Both buy
 * buttons fetch the balance and the specs, then open BuyDialog; a cart pick comes back as a
 * CodeMessage and is sent as GoodsToCart.
 */
public class GoodsDetailActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.webView)
    WebView webView;

    /**
     * Item fields from the launching intent. Price, picture and name are only passed on to
     * BuyDialog. goods_id also keys the page, spec and cart requests, and merchants_id goes to
     * ShopActivity.
     */
    private String goods_id;
    private String merchants_id;
    private String goods_picture;
    private String goods_price;
    private String goods_name;
    /** The balance from Money, handed to BuyDialog. */
    private String yMoney;
    /** 1 when BuyDialog adds to the cart, 2 when it opens the order. */
    private int toWhere;

    @Override
    public int getLayout() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("商品详情");
        goods_id = getIntent().getStringExtra("goods_id");
        merchants_id = getIntent().getStringExtra("merchants_id");
        goods_picture = getIntent().getStringExtra("goods_picture");
        goods_price = getIntent().getStringExtra("goods_price");
        goods_name = getIntent().getStringExtra("goods_name");
        // A plain WebViewClient keeps pages the item page navigates to inside this WebView rather
        // than handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        // goods_id is appended to the GoodsDetail prefix as it stands.
        webView.loadUrl(UrlConst.GoodsDetail + goods_id);
    }

    @Override
    public void initData() {

    }

    /**
     * Registered only while shown, so of several goods screens only the one under the dialog
     * takes the cart pick.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered checks keep registration to once per start, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @OnClick({R.id.title_back, R.id.tv_shop, R.id.tv_add_cart, R.id.tv_buy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_shop:
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("merchants_id", merchants_id);
                startActivity(intent);
                break;
            case R.id.tv_add_cart:
                buy(1);
                break;
            case R.id.tv_buy:
                buy(2);
                break;
        }
    }

    private void buy(int toWhere) {
        // An empty stored token means not logged in, so login is opened and neither request is
        // sent.
        if (PreferenceUtil.getPrefString(this, "user_token", "").equals("")) {
            ToastUtil.showShort(this, "请先登录");
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // Stored in the field because getGoodsAttr reads it later, when the spec reply
            // arrives.
            this.toWhere = toWhere;
            getMoney();
        }
    }

    public void getMoney() {
        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A body that is not JSON ends the chain here, with no dialog and no
                        // message.
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                // The balance is kept as the server's string. The specs are
                                // requested only after it is stored, so the dialog always receives
                                // a balance.
                                yMoney = jsonObject.getString("data");
                                getGoodsAttr();
                            } else {
                                ToastUtil.showShort(GoodsDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("money", "onfail: " + response.getException());
                    }
                });
    }

    /** The specs of this goods, shown in BuyDialog. */
    public void getGoodsAttr() {
        OkGo.<String>post(UrlConst.GetGoodsAttr)
                .tag(this)
                .params("goods_id", goods_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 200) {
                                // The same body is parsed twice: first to test code, then whole
                                // into GuiGeBean by Gson.
                                GuiGeBean guiGeBean = new Gson().fromJson(response.body(), GuiGeBean.class);
                                BuyDialog buyDialog = new BuyDialog();
                                // toWhere tells the dialog whether to add to the cart (1) or buy
                                // now (2). Each press builds a new dialog.
                                buyDialog.setData(guiGeBean, goods_picture, goods_price, goods_name, toWhere, yMoney);
                                buyDialog.show(getSupportFragmentManager(), "buy");
                            } else {
                                ToastUtil.showShort(GoodsDetailActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("goodsattr", "onfail: " + response.getException());
                    }
                });
    }

    /** BuyDialog's cart pick: the spec combination and the quantity. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeMessage codeMessage) {
        // Other codes are ignored. Once the screen is stopped it is unregistered and receives
        // nothing.
        if (codeMessage.getCode() == 200) {
            addCart(codeMessage.getAttr_id(), codeMessage.getNum());
        }
    }

    /**
     * Sends the pick to the cart with the stored token and goods_id. attr_id and num go as the
     * strings the dialog gave.
     */
    public void addCart(String attr_id, String num) {
        OkGo.<String>post(UrlConst.GoodsToCart)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .params("goods_id", goods_id)
                .params("attr_id", attr_id)
                .params("num", num)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // A result of 2 from CheckTokenUtil.getmsg stops here with no toast.
                            // Any other result shows the server's msg, for success and failure
                            // alike.
                            if (CheckTokenUtil.getmsg(jsonObject, GoodsDetailActivity.this) == 2) {
                                return;
                            }
                            ToastUtil.showShort(GoodsDetailActivity.this, jsonObject.getString("msg"));
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Log.e("goodstocart", "onfail: " + response.getException());
                    }
                });
    }
}
