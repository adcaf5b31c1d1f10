/*
 * Lets the user pick a rental address, either from places near the map's centre or from a keyword
 * search limited to the chosen city, and returns it to the calling screen. The map shows the
 * user's location with a one-shot location fix; that fix sets the city and the coordinates and
 * starts a nearby search. Moving the camera starts another nearby search, and typing or choosing a
 * city starts a keyword search. Every search writes the latest query into mQuery, and
 * onPoiSearched shows only results for that query. Tapping a result returns its address and
 * coordinates through RESULT_CODE_ADDRESS.
 */
package com.bravario.aircarowner.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.adapter.AdapterAroundAddress;
import com.bravario.aircarowner.adapter.AdapterCity;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.ui.BaseActivity;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.Arrays;
import java.util.List;

public class ActivityRentAddressSet extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener,
        PoiSearch.OnPoiSearchListener, LocationSource, AMapLocationListener, AdapterCity.OnCityChooseListener,
        AdapterAroundAddress.OnAddressChooseListener {

    public static final String TAG = "ActivityRentAddressSet";

    /**
     * Result code that ActivitySentRentInfo.onActivityResult checks before it reads the address,
     * longitude and latitude extras.
     */
    public static final int RESULT_CODE_ADDRESS = 614;
    private EditText editAddress;
    private TextView txtCity;
    private RelativeLayout lytMap;
    private ListView listAddress;
    private LocationAction mLocationAction;
    private MapView mMapView;
    private AMap mAmap;
    /**
     * The most recent query sent; results that belong to any other query are dropped, so a slow
     * earlier search cannot overwrite newer results.
     */
    private PoiSearch.Query mQuery;

    /**
     * Centre of the last nearby search. onCameraChangeFinish compares against it so the same point
     * is not searched twice.
     */
    private double mLatitude, mLongitude;
    /**
     * City that limits every query. It starts from the stored location and is changed by a
     * location fix or by choosing a city.
     */
    private String mCity;

    private OnLocationChangedListener mLocationChangedListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    private AdapterCity mAdapterCity;
    private AdapterAroundAddress mAdapterAroundAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_address_set);
        mMapView = findViewById(R.id.aMap);
        // The MapView must get the activity's lifecycle calls; this and the forwarding in
        // onResume, onPause, onDestroy and onSaveInstanceState keep the map working.
        mMapView.onCreate(savedInstanceState);
        mLocationAction = mAppModel.getLocationAction();

        // Both adapters share one ListView; onClick and onCityChoose switch which adapter is
        // attached.
        mAdapterCity = new AdapterCity(this);
        mAdapterCity.setItems(Arrays.asList(getResources().getStringArray(R.array.city_list)));
        mAdapterCity.setOnCityChooseListener(this);

        mAdapterAroundAddress = new AdapterAroundAddress(this);
        mAdapterAroundAddress.setOnAddressChooseListener(this);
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
        // The location client exists only after activate and is null again after deactivate, so it
        // is checked before it is destroyed.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    private void initView() {
        findViewById(R.id.lyt_city).setOnClickListener(this);
        txtCity = findViewById(R.id.txt_city);
        mCity = mLocationAction.getLocation().getCity();
        txtCity.setText(mCity);
        editAddress = findViewById(R.id.edit_address);
        findViewById(R.id.txt_cancel).setOnClickListener(this);
        lytMap = findViewById(R.id.lyt_map);

        if (mAmap == null) {
            mAmap = mMapView.getMap();
            // With my-location enabled, the map calls activate and deactivate on this activity,
            // which is how the location client is started.
            mAmap.setLocationSource(this);
            mAmap.getUiSettings().setMyLocationButtonEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.setMyLocationEnabled(true);
            mAmap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
            mAmap.setOnCameraChangeListener(this);
            mAmap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    // Zooms to level 16 once the map has loaded; the camera move can then end in
                    // onCameraChangeFinish and start a nearby search.
                    mAmap.moveCamera(CameraUpdateFactory.zoomTo(16));
                }
            });
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_my_location));
            // A stroke width of 0 draws no border around the location accuracy circle.
            myLocationStyle.strokeWidth(0);
            mAmap.setMyLocationStyle(myLocationStyle);
        }
        editAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the map so the result list gets the room. Returning false lets the text
                // field still take the touch for focus and the keyboard.
                lytMap.setVisibility(View.GONE);
                return false;
            }
        });
        editAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text starts no search and leaves the current list as it is.
                if (s.length() > 0) {
                    mQuery = new PoiSearch.Query(s.toString(), "", mCity);
                    mQuery.setPageSize(20);
                    mQuery.setPageNum(0);
                    PoiSearch poiSearch = new PoiSearch(ActivityRentAddressSet.this, mQuery);
                    poiSearch.setOnPoiSearchListener(ActivityRentAddressSet.this);
                    poiSearch.searchPOIAsyn();
                }
            }
        });
        listAddress = findViewById(R.id.list_address);
        listAddress.setAdapter(mAdapterAroundAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_city:
                lytMap.setVisibility(View.GONE);
                // Puts the city list in place of the address list. onCityChoose puts the address
                // list back.
                listAddress.setAdapter(mAdapterCity);
                break;

            case R.id.txt_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onCityChoose(String city) {
        mCity = city;
        txtCity.setText(mCity);

        // Clears the old city's results before the new search, so they are not shown under the new
        // city name.
        mAdapterAroundAddress.clearItems();
        listAddress.setAdapter(mAdapterAroundAddress);
        // Repeats the current keyword in the new city; if the field is empty, the keyword is the
        // empty string.
        mQuery = new PoiSearch.Query(editAddress.getText().toString(), "", mCity);
        mQuery.setPageSize(20);
        mQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this, mQuery);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onAddressChoose(int index) {
        PoiItem poiItem = mAdapterAroundAddress.getItem(index);
        Intent intent = new Intent();
        // The address is the city, district and place title joined with no separator, for example
        // "Beijing" + "Chaoyang" + "Park Mall" gives "BeijingChaoyangPark Mall".
        intent.putExtra(ActivitySentRentInfo.ADDRESS, poiItem.getCityName() + poiItem.getAdName() + poiItem.getTitle());
        intent.putExtra(ActivitySentRentInfo.LONGITUDE, poiItem.getLatLonPoint().getLongitude());
        intent.putExtra(ActivitySentRentInfo.LATITUDE, poiItem.getLatLonPoint().getLatitude());
        setResult(RESULT_CODE_ADDRESS, intent);
        finish();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Searches only when the centre has moved. Because onLocationChanged stores the fix first,
        // a camera that settles on that exact point does not repeat the search.
        if (mLatitude != cameraPosition.target.latitude || mLongitude != cameraPosition.target.longitude) {
            mLatitude = cameraPosition.target.latitude;
            mLongitude = cameraPosition.target.longitude;
            mQuery = new PoiSearch.Query("", "", mCity);
            mQuery.setPageSize(20);
            mQuery.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(this, mQuery);
            poiSearch.setOnPoiSearchListener(this);
            // Empty keyword within a 5000-metre radius of the map centre, so the list shows nearby
            // places of any kind.
            poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLatitude, mLongitude), 5000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {

        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {

                if (result.getQuery().equals(mQuery)) {
                    List<PoiItem> poiItems = result.getPois();
                    // An empty result does not clear the list; the previous places stay visible.
                    if (poiItems != null && poiItems.size() > 0) {
                        mAdapterAroundAddress.setItems(poiItems);
                    }
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void deactivate() {
        // The map calls this when it stops needing location. It stops and releases the client and
        // sets it to null, so the next activate builds a new one.
        mLocationChangedListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationChangedListener = onLocationChangedListener;
        // Builds and starts a client only if none is running, so repeated activate calls do not
        // start a second client.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置是否单次定位
            mLocationOption.setOnceLocation(true);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            //启动定位
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The map's listener must still be set; after deactivate it is null and a late fix is
        // ignored.
        if (mLocationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                mLocationChangedListener.onLocationChanged(aMapLocation);//显示系统小蓝点

                mLatitude = aMapLocation.getLatitude();
                mLongitude = aMapLocation.getLongitude();
                String city = aMapLocation.getCity();
                if (!TextUtils.isEmpty(city)) {
                    mCity = city;
                    // A city name longer than two characters loses every "市"; a three-character
                    // name ending in it becomes two characters, while a two-character name keeps
                    // it.
                    if (mCity.length() > 2 && mCity.contains("市")) {
                        mCity = mCity.replaceAll("市", "");
                    }
                    txtCity.setText(mCity);
                }
                // Nearby search around the fix, the same as onCameraChangeFinish, and within the
                // city just set.
                mQuery = new PoiSearch.Query("", "", mCity);
                mQuery.setPageSize(20);
                mQuery.setPageNum(0);
                PoiSearch poiSearch = new PoiSearch(this, mQuery);
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLatitude, mLongitude), 5000, true));
                poiSearch.searchPOIAsyn();
            } else {
                // On a failed fix, shows the error text from the location result after a fixed
                // prefix. The map and the list stay unchanged.
                String errStr = "定位失败," + aMapLocation.getErrorInfo();
                showToast(errStr);
            }
        }
    }
}
