// Stands in for AMap's reverse geocoding (a call to AMap's web service): the nearest place of
// the stand-in's place list within the radius, posted on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class GeocodeSearch {

    /** Coordinates in AMap's own system, the only one the stand-in knows. */
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** The address is city + district + address; with no place near, a null result and an error code. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        PoiItem place = Places.nearest(query.mPoint);
        final RegeocodeResult result = Places.distance(query.mPoint, place.getLatLonPoint()) <= query.mRadius
                ? new RegeocodeResult(new RegeocodeAddress(place.getCityName() + place.getAdName() + place.getSnippet()))
                : null;
        final int rCode = result != null ? AMapException.CODE_AMAP_SUCCESS : AMapException.CODE_AMAP_NO_RESULT;
        new Handler(Looper.getMainLooper()).post(() -> mListener.onRegeocodeSearched(result, rCode));
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode);

        void onGeocodeSearched(GeocodeResult geocodeResult, int rCode);
    }
}
