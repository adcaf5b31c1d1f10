// Stands in for AMap's map controller (AMap's renderer): keeps the camera, the markers and the
// phone's position that the stand-in MapView draws, and reports camera moves.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /** The stand-in always moves the camera to the phone's position once it is known. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    final MapView mView;
    final List<MarkerOptions> mMarkers = new ArrayList<>();
    Location mMyLocation;
    MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private final UiSettings mUiSettings = new UiSettings();
    // Beijing's centre until something moves the camera.
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    private LocationSource mLocationSource;
    private boolean mMyLocationEnabled;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMapLoadedListener mMapLoadedListener;

    AMap(MapView view) {
        mView = view;
    }

    public void setLocationSource(LocationSource locationSource) {
        mLocationSource = locationSource;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Enabling activates the location source; each position it reports is drawn and the camera moves there. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            mLocationSource.activate(location -> {
                mMyLocation = location;
                moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), mCamera.zoom));
                finishCameraChange();
            });
        } else if (mMyLocationEnabled) {
            mLocationSource.deactivate();
        }
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        mView.invalidate();
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        mMarkers.add(options);
        mView.invalidate();
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        moveTo(update.mMove.apply(this));
        finishCameraChange();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    void moveTo(CameraPosition camera) {
        mCamera = camera;
        mView.invalidate();
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(camera);
        }
    }

    /** Reported later on the main thread, as the real map does once the move is drawn. */
    void finishCameraChange() {
        final CameraPosition camera = mCamera;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChangeFinish(camera);
            }
        });
    }

    void mapLoaded() {
        if (mMapLoadedListener != null) {
            mMapLoadedListener.onMapLoaded();
        }
    }

    /** Pixels per unit of x() and y() at this zoom: the world is 256 pixels wide at zoom 0 (Web Mercator). */
    double scale() {
        return Math.pow(2, mCamera.zoom);
    }

    static double x(double longitude) {
        return (longitude + 180) / 360 * 256;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256;
    }

    static double longitude(double x) {
        return x / 256 * 360 - 180;
    }

    static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / 256))));
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public interface OnMapLoadedListener {

        void onMapLoaded();
    }
}
