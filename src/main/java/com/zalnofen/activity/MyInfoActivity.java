/*
 * initView builds two MyInfoFragment instances that differ only in their "type" argument, adds
 * both, and starts on the works tab through show(true). Tab clicks call show, which sets the
 * labels' selected state and text colours and toggles visibility in one commit. Back only finishes
 * the screen.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.fragment.MyInfoFragment;

/**
 * My profile and the reviews I received: two tabs, for works (MyInfoFragment type "1") and for
 * items (type "2"). Both fragments stay added; a tab only shows one and hides the other, so
 * neither is detached while its request runs.
 */
public class MyInfoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_works)
    TextView tvWorks;
    @BindView(R.id.tv_items)
    TextView tvItems;
    /**
     * The same instances are kept for the screen's lifetime, so show only hides and reveals them.
     */
    private MyInfoFragment worksFragment;
    private MyInfoFragment itemsFragment;

    @Override
    public int getLayout() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("我的评价");
        // "1" asks for works and "2" for items; the fragment reads the value from its arguments.
        worksFragment = newFragment("1");
        itemsFragment = newFragment("2");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, worksFragment)
                .add(R.id.fl_content, itemsFragment)
                .commit();
        show(true);
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.tv_works, R.id.tv_items})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_works:
                show(true);
                break;
            case R.id.tv_items:
                show(false);
                break;
        }
    }

    /**
     * The type is passed as an argument Bundle and set before the fragment is added, so it is
     * there whenever the fragment reads its arguments.
     */
    private MyInfoFragment newFragment(String type) {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Shows the works fragment (true) or the items one, and marks its tab. */
    private void show(boolean works) {
        tvWorks.setSelected(works);
        tvItems.setSelected(!works);
        // The colours swap with the tab: show(false) gives items white text and works text_main,
        // and show(true) does the reverse.
        tvWorks.setTextColor(ContextCompat.getColor(this, works ? R.color.white : R.color.text_main));
        tvItems.setTextColor(ContextCompat.getColor(this, works ? R.color.text_main : R.color.white));
        // One transaction reveals the chosen fragment and hides the other.
        getSupportFragmentManager().beginTransaction()
                .show(works ? worksFragment : itemsFragment)
                .hide(works ? itemsFragment : worksFragment)
                .commit();
    }
}
