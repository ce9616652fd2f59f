package com.zalnofen.activity;

import com.zalnofen.R;

/**
 * The main screen: the app's tabs, one fragment each in fl_content, switched from the bar rg_tab
 * at the bottom. A tab joins the bar when its fragment joins the build.
 */
public class MainActivity extends BaseActivity {

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
