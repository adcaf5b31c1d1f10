// Stands in for AMap map's BitmapDescriptor: an image for the map, kept as its drawable resource.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
