package com.zalnofen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.zalnofen.BaseApplication;
import com.zalnofen.R;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.entity.LocationMessage;
import com.zalnofen.fragment.MineFragment;
import com.zalnofen.fragment.ShortFragment;
import com.zalnofen.fragment.StoreFragment;
import com.zalnofen.fragment.TongXunFragment;
import com.zalnofen.util.CheckTokenUtil;
import com.zalnofen.util.PreferenceUtil;
import com.zalnofen.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the app's tabs, one fragment each in fl_content, switched from the bar rg_tab
 * at the bottom (a radio button a tab, in order). The lists' top bar searches them and starts a
 * publication. It also takes one location fix and posts it, sticky, as LocationMessage (code 100) for
 * the lists and the publish form.
 */
public class MainActivity extends BaseActivity {
    @BindView(R.id.rg_tab)
    RadioGroup rgTab;
    @BindView(R.id.ll_top)
    View llTop;
    private final List<Fragment> fragments = new ArrayList<>();
    private Fragment current;
    private AMapLocationClient locationClient;

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        fragments.add(list("1"));
        fragments.add(list("2"));
        fragments.add(list("3"));
        fragments.add(new StoreFragment());
        fragments.add(new TongXunFragment());
        fragments.add(new MineFragment());
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                show(fragments.get(group.indexOfChild(group.findViewById(checkedId))));
            }
        });
        ((RadioButton) rgTab.getChildAt(0)).setChecked(true);
    }

    @Override
    public void initData() {
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    EventBus.getDefault().postSticky(new LocationMessage(100, String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude())));
                }
            }
        });
        locationClient.startLocation();
    }

    /** A list of posts: tag "1" short works, "2" long works, "3" second-hand items. */
    private static Fragment list(String tag) {
        Fragment fragment = new ShortFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    private void show(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) transaction.hide(current);
        if (fragment.isAdded()) transaction.show(fragment);
        else transaction.add(R.id.fl_content, fragment);
        transaction.commit();
        current = fragment;
        // the search and publish bar belongs to the lists; the other tabs have their own bars
        llTop.setVisibility(fragment instanceof ShortFragment ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.tv_search, R.id.tv_fabu})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_search) {
            startActivity(new Intent(this, WorkSearchActivity.class));
        } else {
            fabu();
        }
    }

    /** Publishing starts from the wallet's balance (Money), which the form hands to the payment. */
    private void fabu() {
        OkGo.<String>post(UrlConst.Money)
                .tag(this)
                .params("token", PreferenceUtil.getPrefString(this, "user_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject root = new JSONObject(response.body());
                            if (CheckTokenUtil.getmsg(root, MainActivity.this) == 2) {
                                return;
                            }
                            if (root.getInt("code") == 200) {
                                startActivity(new Intent(MainActivity.this, FabuActivity.class).putExtra("money", root.getString("data")));
                            } else {
                                ToastUtil.showShort(MainActivity.this, root.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
    }

    /**
     * With no chat screen above it, the conversation list (TongXunFragment) is the chat socket's
     * receiver again (code 3); the chat screens take it while they show.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getApp().setCode(3);
    }

    /** The contacts tab asks for the scanner's permissions through this screen (request 200): it takes the answer. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TongXunFragment) fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationClient.onDestroy();
    }
}
