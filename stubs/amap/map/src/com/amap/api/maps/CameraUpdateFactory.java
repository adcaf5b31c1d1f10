// Stands in for AMap map's CameraUpdateFactory: zooming, and framing a box of points.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final float MAX_ZOOM = 19;

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> new CameraPosition(map.getCameraPosition().target, zoom));
    }

    /** Centres the box and zooms so it fits the laid-out view less padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double west = AMap.x(bounds.southwest.longitude), east = AMap.x(bounds.northeast.longitude);
            double north = AMap.y(bounds.northeast.latitude), south = AMap.y(bounds.southwest.latitude);
            double scale = Math.min((map.mView.getWidth() - 2 * padding) / (east - west),
                    (map.mView.getHeight() - 2 * padding) / (south - north));
            return new CameraPosition(new LatLng(AMap.latitude((north + south) / 2), AMap.longitude((west + east) / 2)),
                    (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        });
    }
}
