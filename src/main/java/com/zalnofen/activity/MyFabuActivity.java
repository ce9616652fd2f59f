/*
 * initView adds both fragments in one transaction and then calls show(true), so the works tab is
 * the first one seen. Each tab click calls show with true or false, and the selected state of the
 * two labels always matches the visible fragment.
 */
package com.zalnofen.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.fragment.MyFabuWorkFragment;
import com.zalnofen.fragment.MyFabuWupinFragment;

/**
 * What the user published: two tabs, works (MyFabuWorkFragment) and items (MyFabuWupinFragment).
 * Both fragments stay added in fl_content; a tab shows one and hides the other.
 */
public class MyFabuActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_work)
    TextView tvWork;
    @BindView(R.id.tv_wupin)
    TextView tvWupin;
    /**
     * Held in fields because show toggles these same instances; creating new ones on a click would
     * add more fragments on top of these.
     */
    private MyFabuWorkFragment workFragment;
    private MyFabuWupinFragment wupinFragment;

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
        workFragment = new MyFabuWorkFragment();
        wupinFragment = new MyFabuWupinFragment();
        // Both fragments are added together. The show(true) that follows hides the items fragment,
        // so only works is visible at first.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, workFragment)
                .add(R.id.fl_content, wupinFragment)
                .commit();
        show(true);
    }

    @Override
    public void initData() {
    }

    @OnClick({R.id.title_back, R.id.tv_work, R.id.tv_wupin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_work:
                show(true);
                break;
            case R.id.tv_wupin:
                show(false);
                break;
        }
    }

    /** Shows the works fragment (true) or the items one, and marks its tab. */
    private void show(boolean work) {
        // The two selected states are always opposite, so exactly one tab is marked.
        tvWork.setSelected(work);
        tvWupin.setSelected(!work);
        // Show and hide go in a single commit, so the switch is applied as one transaction.
        getSupportFragmentManager().beginTransaction()
                .show(work ? workFragment : wupinFragment)
                .hide(work ? wupinFragment : workFragment)
                .commit();
    }
}
