package com.zalnofen.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.entity.SearchMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * The main screen's search: the text goes to the lists (SearchMessage), which send it with the
 * page they load when the main screen shows again.
 */
public class WorkSearchActivity extends BaseActivity {
    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.et_search)
    EditText etSearch;

    @Override
    public int getLayout() {
        return R.layout.activity_work_search;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @OnClick({R.id.title_back, R.id.tv_search})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_search) {
            EventBus.getDefault().post(new SearchMessage(etSearch.getText().toString().trim()));
        }
        finish();
    }
}
