package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.zalnofen.util.AppManager;

/**
 * Base of every screen: sets the layout, binds the views, prepares the status bar, then runs
 * initView, initData and initEvents in that order. Each screen is kept in AppManager while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(getLayout());
        ButterKnife.bind(this);
        initImmersionBar();
        initView();
        initData();
        initEvents();
    }

    public abstract int getLayout();

    public abstract void initView();

    public abstract void initData();

    public void initEvents() {
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
