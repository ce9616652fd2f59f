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
 * My profile and the reviews I received: two tabs, as a worker (MyInfoFragment type "1") and as
 * a poster (type "2"). Both fragments stay added; a tab only shows one and hides the other, so
 * neither is detached while its request runs.
 */
public class MyInfoActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_worker)
    TextView tvWorker;
    @BindView(R.id.tv_poster)
    TextView tvPoster;
    private MyInfoFragment workerFragment;
    private MyInfoFragment posterFragment;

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
        workerFragment = newFragment("1");
        posterFragment = newFragment("2");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, workerFragment)
                .add(R.id.fl_content, posterFragment)
                .commit();
        show(true);
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.tv_worker, R.id.tv_poster})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_worker:
                show(true);
                break;
            case R.id.tv_poster:
                show(false);
                break;
        }
    }

    private MyInfoFragment newFragment(String type) {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Shows the worker fragment (true) or the poster one, and marks its tab. */
    private void show(boolean worker) {
        tvWorker.setSelected(worker);
        tvPoster.setSelected(!worker);
        tvWorker.setTextColor(ContextCompat.getColor(this, worker ? R.color.white : R.color.text_main));
        tvPoster.setTextColor(ContextCompat.getColor(this, worker ? R.color.text_main : R.color.white));
        getSupportFragmentManager().beginTransaction()
                .show(worker ? workerFragment : posterFragment)
                .hide(worker ? posterFragment : workerFragment)
                .commit();
    }
}
