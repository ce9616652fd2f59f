package com.zalnofen.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;

import com.zalnofen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the app's tabs, one fragment each, switched from the bar at the bottom.
 */
public class MainActivity extends BaseActivity {

    @BindView(R.id.rg_tab)
    RadioGroup rgTab;
    private final List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        if (!fragments.isEmpty()) {
            ((RadioButton) rgTab.getChildAt(0)).setChecked(true);
        }
    }

    @Override
    public void initData() {

    }

    private void addTab(String title, Fragment fragment) {
        RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_main_tab, rgTab, false);
        button.setId(View.generateViewId());
        button.setText(title);
        rgTab.addView(button);
        fragments.add(fragment);
    }

    private void showTab(int index) {
        Fragment fragment = fragments.get(index);
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment f : fragments) {
            if (f != fragment && f.isAdded()) transaction.hide(f);
        }
        if (fragment.isAdded()) transaction.show(fragment);
        else transaction.add(R.id.fl_content, fragment);
        transaction.commit();
    }
}
