/*
 * Reads the phone's last known location once in initView and shows its coordinates. On confirm it
 * returns them, with the typed address, to the caller. No new fix is requested; only the system's
 * cached fixes are read. lastKnownLocation is static, package-visible and takes any Context.
 */
package com.zalnofen.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalnofen.R;
import com.zalnofen.util.ToastUtil;

/**
 * Picks the work's place: where the phone is (its last known location) and the address the user
 * types. Confirming returns result 22 with lng, lat and address.
 */
public class LocationActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.tv_location)
    TextView tvLocation;
    @BindView(R.id.et_address)
    EditText etAddress;
    /**
     * Null when no fix was found, in which case confirm refuses to return.
     */
    private Location location;

    @Override
    public int getLayout() {
        return R.layout.activity_location;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("选择位置");
        location = lastKnownLocation(this);
        if (location == null) {
            tvLocation.setText("无法获取当前位置");
        } else {
            // Longitude comes before latitude, the same order as the result extras.
            tvLocation.setText("当前位置: " + location.getLongitude() + ", " + location.getLatitude());
        }
    }

    /** The phone's last known location (network, else GPS); null when unknown or not permitted. */
    static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getLastKnownLocation only reads a cached fix and does not start location updates.
            Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_confirm:
                if (location == null) {
                    ToastUtil.showShort(this, "无法获取当前位置");
                } else if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
                    ToastUtil.showShort(this, "请输入工作地址");
                } else {
                    Intent intent = new Intent();
                    // Coordinates go back as strings from String.valueOf; for example, 116.4
                    // becomes "116.4".
                    intent.putExtra("lng", String.valueOf(location.getLongitude()));
                    intent.putExtra("lat", String.valueOf(location.getLatitude()));
                    intent.putExtra("address", etAddress.getText().toString().trim());
                    // Result code 22 rather than RESULT_OK, so the caller must check for 22.
                    setResult(22, intent);
                    finish();
                }
                break;
        }
    }
}
