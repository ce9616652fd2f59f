package com.zalnofen.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.fragment.MyFabuWorkFragment;

/** What the user published: their works (MyFabuWorkFragment) in fl_content. */
public class MyFabuActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;

    @Override
    public int getLayout() {
        return R.layout.activity_my_fabu;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("我的发布");
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new MyFabuWorkFragment()).commit();
    }

    @Override
    public void initData() {
    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }
}
