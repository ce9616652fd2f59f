package com.zalnofen.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;

/**
 * A web page (a store banner's link): the page at extra "web_url" in a WebView. Back closes it.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    public int getLayout() {
        return R.layout.activity_web;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        // Links on the page open here, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_url"));
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }
}
