/*
 * Reads the jin and wei extras as doubles, centres the map on them at zoom 16 with a marker, and
 * prints the raw numbers as the address text. The MapView's lifecycle is forwarded by hand in
 * onCreate and onDestroy.
 */
package com.zalnofen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.zalnofen.R;

/** A place sent in a chat (extras jin: longitude, wei: latitude), marked on the map. */
public class MapDetailActivity extends BaseActivity {

    @BindView(R.id.top_view)
    View topView;
    @BindView(R.id.title_title)
    TextView titleTitle;
    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.tv_address)
    TextView tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView needs its own onCreate call with the saved state before its map is used.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_map_detail;
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        mImmersionBar.statusBarView(topView).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void initView() {
        titleTitle.setText("位置");
        // A missing extra defaults to 0, so without both extras the map centres on 0,0.
        double lng = getIntent().getDoubleExtra("jin", 0);
        double lat = getIntent().getDoubleExtra("wei", 0);
        // LatLng takes latitude first, the reverse of how the extras are read.
        LatLng place = new LatLng(lat, lng);
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
        mapView.getMap().addMarker(new MarkerOptions().position(place));
        tvAddress.setText("经度 " + lng + "  纬度 " + lat);
    }

    @Override
    public void initData() {

    }

    @OnClick(R.id.title_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before super.onDestroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }
}
