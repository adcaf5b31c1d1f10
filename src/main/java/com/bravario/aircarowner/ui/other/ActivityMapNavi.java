/*
 * launch packs two coordinate pairs into the intent under fixed keys. initView reads them back and
 * places one marker per point. Once the map has loaded, it moves the camera to the bounds around
 * both. Each activity lifecycle step is passed on to the MapView, and onCreate is forwarded before
 * initView touches the map.
 */
package com.bravario.aircarowner.ui.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.ui.BaseActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 导航
 * The phone's position and the car's as markers on the map, the camera framing both.
 */
public class ActivityMapNavi extends BaseActivity implements View.OnClickListener {

    private MapView mMapView;

    public static void launch(Context context, double startLatitude, double startLongitude,
                              double endLatitude, double endLongitude) {
        Intent intent = new Intent(context, ActivityMapNavi.class);
        // These four keys must match the ones initView reads back.
        intent.putExtra("startLatitude", startLatitude);
        intent.putExtra("startLongitude", startLongitude);
        intent.putExtra("endLatitude", endLatitude);
        intent.putExtra("endLongitude", endLongitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_navi);
        mMapView = findViewById(R.id.map_view);
        // The MapView gets every lifecycle call forwarded, as in ActivityRentAddressSet.
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map store its own state in the same bundle that onCreate later hands back to
        // it.
        mMapView.onSaveInstanceState(outState);
    }

    private void initView() {
        findViewById(R.id.lyt_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.txt_title)).setText(getString(R.string.navigation));

        Intent intent = getIntent();
        // A missing extra reads as 0, putting that marker at latitude 0, longitude 0.
        final LatLng start = new LatLng(intent.getDoubleExtra("startLatitude", 0),
                intent.getDoubleExtra("startLongitude", 0));
        final LatLng end = new LatLng(intent.getDoubleExtra("endLatitude", 0),
                intent.getDoubleExtra("endLongitude", 0));
        final AMap aMap = mMapView.getMap();
        // The first marker is the start pair (the phone) and the second the end pair (the car),
        // matching launch's argument order.
        aMap.addMarker(new MarkerOptions().position(start).title("我的位置"));
        aMap.addMarker(new MarkerOptions().position(end).title("车辆位置"));
        // Framing both points needs the map's size, so it waits until the map is laid out.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                // The padding of 100 keeps both markers off the map's edges; if start and end are
                // the same point the bounds shrink to that point.
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
                        new LatLngBounds.Builder().include(start).include(end).build(), 100));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_back: // 返回
                // Back closes only this page, returning to whatever started it.
                finish();
                break;
        }
    }
}
