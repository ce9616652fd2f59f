/*
 * Sets the title and places MyCodeFragment1 in the generic single-fragment layout; back only
 * finishes the screen.
 */
package com.zalnofen.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.fragment.MyCodeFragment1;

/** 我的邀请码: hosts MyCodeFragment1 (the QR code of the inviting mobile). */
public class MyCodeActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;

    @Override
    public int getLayout() {
        return R.layout.activity_fragment;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("我的邀请码");
        // After re-creation, the fragment manager restores the earlier fragment into fl_content.
        // Adding only when the slot is empty keeps a second copy from stacking on top of it.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new MyCodeFragment1()).commit();
        }
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }
}
