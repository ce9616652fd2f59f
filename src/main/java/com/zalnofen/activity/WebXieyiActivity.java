package com.zalnofen.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnofen.R;

/**
 * An agreement page: the page at extra "url", in a WebView, titled by extra "tag" ("0" the
 * registration agreement, "1" the bank card agreement). Back closes it. Its views are bound by
 * WebXieyiActivity_ViewBinding.
 */
public class WebXieyiActivity extends BaseActivity {

    View topView;
    LinearLayout mLinearLayout;
    TextView titleTitle;
    private WebView webView;

    @Override
    public int getLayout() {
        return R.layout.activity_web_xieyi;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("1".equals(getIntent().getStringExtra("tag")) ? "银行卡绑定协议" : "用户注册协议");
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        mLinearLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initData() {

    }

    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        mLinearLayout.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }
}
