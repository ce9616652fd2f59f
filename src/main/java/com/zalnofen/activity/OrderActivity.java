/*
 * Hosts five order lists in a ViewPager, one fragment for all orders and one for each of four
 * status pages, with a row of tab labels kept in step with the page. A tab tap, the "mIndex"
 * intent extra or an EventBus ConfirmMessage each only moves the pager. The page-change listener
 * then clears every label and selects the one for the new page. EventBus registration lasts from
 * initView until onDestroy.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.adapter.MsgAdapter;
import com.zalnofen.entity.ConfirmMessage;
import com.zalnofen.fragment.AllOrderFragment;
import com.zalnofen.fragment.OrderNocollectFragment;
import com.zalnofen.fragment.OrderNoevaluateFragment;
import com.zalnofen.fragment.OrderNopaidFragment;
import com.zalnofen.fragment.OrderNosendFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderActivity extends BaseActivity {
    @BindView(R.id.title_back)
    TextView titleBack;
    private ArrayList<Fragment> fragments;
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_unpaid)
    TextView tvUnpaid;
    @BindView(R.id.tv_nosend)
    TextView tvNosend;
    @BindView(R.id.tv_nocollect)
    TextView tvNocollect;
    @BindView(R.id.tv_noevaluate)
    TextView tvNoevaluate;
    @BindView(R.id.vp)
    ViewPager vp;
    private AllOrderFragment allOrderFragment;
    private OrderNoevaluateFragment orderNoevaluateFragment;
    private OrderNocollectFragment orderNocollectFragment;
    private OrderNosendFragment orderNosendFragment;
    private OrderNopaidFragment orderNopaidFragment;
    /**
     * Starting page; nothing in this class changes it from 0.
     */
    private int position = 0;
    @BindView(R.id.top_view)
    View topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_order;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void initView() {
        // Guarded so a repeated initView does not register twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FragmentManager fm = getSupportFragmentManager();
        allOrderFragment = new AllOrderFragment();
        // Each fragment gets its own page index under "f_position", matching its slot in the
        // fragments list built below, 0 through 4.
        Bundle allOrderArgs = new Bundle();
        allOrderArgs.putInt("f_position", 0);
        allOrderFragment.setArguments(allOrderArgs);
        orderNopaidFragment = new OrderNopaidFragment();
        Bundle nopaidArgs = new Bundle();
        nopaidArgs.putInt("f_position", 1);
        orderNopaidFragment.setArguments(nopaidArgs);
        orderNosendFragment = new OrderNosendFragment();
        Bundle nosendArgs = new Bundle();
        nosendArgs.putInt("f_position", 2);
        orderNosendFragment.setArguments(nosendArgs);
        orderNocollectFragment = new OrderNocollectFragment();
        Bundle nocollectArgs = new Bundle();
        nocollectArgs.putInt("f_position", 3);
        orderNocollectFragment.setArguments(nocollectArgs);
        orderNoevaluateFragment = new OrderNoevaluateFragment();
        Bundle noevaluateArgs = new Bundle();
        noevaluateArgs.putInt("f_position", 4);
        orderNoevaluateFragment.setArguments(noevaluateArgs);
        fragments = new ArrayList<>();
        fragments.add(allOrderFragment);
        fragments.add(orderNopaidFragment);
        fragments.add(orderNosendFragment);
        fragments.add(orderNocollectFragment);
        fragments.add(orderNoevaluateFragment);
        MsgAdapter adapter = new MsgAdapter(fm, fragments);
        vp.setAdapter(adapter);
        // With five pages the limit is 4, so every fragment stays attached however far the user
        // swipes.
        vp.setOffscreenPageLimit(adapter.getCount() - 1);
        vp.setCurrentItem(position);
        // Set by hand because the listener is attached only afterwards, and showing the page that
        // is already current does not fire onPageSelected.
        tvAll.setSelected(true);
        initListener();
        // Defaults to -1 when the caller passes no index. 0 is also skipped because page 0 is
        // already shown, and ViewPager clamps values above 4 to the last page.
        int mIndex = getIntent().getIntExtra("mIndex", -1);
        if (mIndex > 0) {
            vp.setCurrentItem(mIndex);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConfirmMessage message) {
        // Only a code of 200 moves the pager, to the index getPsition returns; this runs on the
        // main thread, as pager calls require.
        if (message.getCode() == 200) {
            vp.setCurrentItem(message.getPsition());
        }
    }

    private void initListener() {
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clearing all five labels first keeps exactly one selected for positions 0 to 4;
                // any other position leaves none selected.
                clearState();
                switch (position) {
                    case 0:
                        tvAll.setSelected(true);
                        break;
                    case 1:
                        tvUnpaid.setSelected(true);
                        break;
                    case 2:
                        tvNosend.setSelected(true);
                        break;
                    case 3:
                        tvNocollect.setSelected(true);
                        break;
                    case 4:
                        tvNoevaluate.setSelected(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvents() {

    }

    @OnClick({R.id.title_back, R.id.tv_all, R.id.tv_unpaid, R.id.tv_nosend, R.id.tv_nocollect, R.id.tv_noevaluate})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_all:
                // Tab taps only change the page; the highlight follows through onPageSelected, and
                // tapping the current tab changes nothing.
                vp.setCurrentItem(0);
                break;
            case R.id.tv_unpaid:
                vp.setCurrentItem(1);
                break;
            case R.id.tv_nosend:
                vp.setCurrentItem(2);
                break;
            case R.id.tv_nocollect:
                vp.setCurrentItem(3);
                break;
            case R.id.tv_noevaluate:
                vp.setCurrentItem(4);
                break;
        }

    }

    /**
     * Deselects all five tab labels; the page listener calls this before it highlights the new
     * one.
     */
    public void clearState() {
        tvAll.setSelected(false);
        tvUnpaid.setSelected(false);
        tvNosend.setSelected(false);
        tvNocollect.setSelected(false);
        tvNoevaluate.setSelected(false);
    }
}
