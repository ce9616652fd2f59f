/*
 * The map is centred at zoom 16 on the last known location, with a marker, and sending turns that
 * point plus the typed address into the activity result. location is fixed once in initView. When
 * it is null the map is left unmoved and every send is refused. send first snapshots the MapView
 * into a PNG in the cache directory, then builds the intent. The MapView's own lifecycle calls are
 * forwarded from onCreate and onDestroy.
 */
package com.zalnofen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zalnofen.R;
import com.zalnofen.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks the place to send: where the phone is (its last known location), marked on the map, with
 * the address the user names. Sending returns result 22 with lng, lat, address and thumbnailPath
 * (a picture of the map).
 */
public class SendLocationActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.et_address)
    EditText etAddress;
    /**
     * Read once in initView and never refreshed; null means no fix was available and blocks
     * sending.
     */
    private Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view receives the saved state so it can restore itself; onDestroy forwards the
        // matching teardown call.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_send_location;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("发送位置");
        location = LocationActivity.lastKnownLocation(this);
        if (location == null) {
            ToastUtil.showShort(this, "无法获取当前位置");
            return;
        }
        // LatLng takes latitude first, the reverse of the lng-then-lat order used for the result
        // extras.
        LatLng place = new LatLng(location.getLatitude(), location.getLongitude());
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
        mapView.getMap().addMarker(new MarkerOptions().position(place));
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.title_back, R.id.btn_send})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.btn_send:
                if (location == null) {
                    ToastUtil.showShort(this, "无法获取当前位置");
                } else if (TextUtils.isEmpty(etAddress.getText().toString().trim())) {
                    ToastUtil.showShort(this, "请输入地址");
                } else {
                    send();
                }
                break;
        }
    }

    private void send() {
        // Math.max guards against a zero width or height, which createBitmap rejects; an
        // unmeasured map yields a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(mapView.getWidth(), 1), Math.max(mapView.getHeight(), 1), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        // The timestamp gives each snapshot its own file name, so earlier thumbnails are not
        // overwritten.
        File thumbnail = new File(getCacheDir(), "location_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtil.showShort(this, "位置截图失败");
            // On a write failure no result is set and the screen stays open, so the user can try
            // again.
            return;
        }
        Intent intent = new Intent();
        // Coordinates travel as strings, for example a longitude of 116.5 becomes "116.5".
        intent.putExtra("lng", String.valueOf(location.getLongitude()));
        intent.putExtra("lat", String.valueOf(location.getLatitude()));
        // the chat joins the fields with commas
        intent.putExtra("address", etAddress.getText().toString().trim().replace(",", "，"));
        intent.putExtra("thumbnailPath", thumbnail.getAbsolutePath());
        setResult(22, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The map is torn down before super.onDestroy, reversing the order used in onCreate.
        mapView.onDestroy();
        super.onDestroy();
    }
}
