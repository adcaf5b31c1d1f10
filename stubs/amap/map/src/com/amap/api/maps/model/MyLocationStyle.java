// Stands in for AMap map's MyLocationStyle: the icon of the phone's position and the width of
// its accuracy circle's outline.
package com.amap.api.maps.model;

public class MyLocationStyle {

    private BitmapDescriptor mMyLocationIcon;
    private float mStrokeWidth = 1;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mMyLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        mStrokeWidth = width;
        return this;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return mMyLocationIcon;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }
}
