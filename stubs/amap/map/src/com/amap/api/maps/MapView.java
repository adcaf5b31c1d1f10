// Stands in for AMap's MapView (AMap's native map renderer): draws a plain background with the
// markers and the phone's position; a drag moves the camera by the distance dragged.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class MapView extends View {

    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLoaded;
    private float mLastX, mLastY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing to create, pause, resume or save: the stand-in only draws in onDraw.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Stops asking the location source for the phone's position. */
    public void onDestroy() {
        mMap.setMyLocationEnabled(false);
    }

    public AMap getMap() {
        return mMap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The real map reports loading once its tiles are drawn; here it is reported once, when
        // the view first gets a non-zero size.
        if (!mLoaded && w > 0 && h > 0) {
            mLoaded = true;
            post(mMap::mapLoaded);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // Only single-pointer drags pan here, with no pinch zoom or rotation as on the real
            // map.
            case MotionEvent.ACTION_MOVE:
                CameraPosition camera = mMap.getCameraPosition();
                double scale = mMap.scale();
                mMap.moveTo(new CameraPosition(new LatLng(
                        AMap.latitude(AMap.y(camera.target.latitude) - (event.getY() - mLastY) / scale),
                        AMap.longitude(AMap.x(camera.target.longitude) - (event.getX() - mLastX) / scale)), camera.zoom));
                break;
            case MotionEvent.ACTION_UP:
                mMap.finishCameraChange();
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        // Each marker is a red dot with its title beside it, where the real map draws a pin icon
        // and shows the title only in an info window.
        for (MarkerOptions marker : mMap.mMarkers) {
            float[] p = toScreen(marker.getPosition().latitude, marker.getPosition().longitude);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], 12, mPaint);
            if (marker.getTitle() != null) {
                mPaint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), p[0] + 16, p[1], mPaint);
            }
        }
        if (mMap.mMyLocation != null) {
            float[] p = toScreen(mMap.mMyLocation.getLatitude(), mMap.mMyLocation.getLongitude());
            if (mMap.mMyLocationStyle.getStrokeWidth() > 0) {
                // The accuracy circle: metres per pixel at this latitude and zoom.
                double metres = 2 * Math.PI * 6378137 * Math.cos(Math.toRadians(mMap.mMyLocation.getLatitude())) / 256 / mMap.scale();
                mPaint.setColor(Color.rgb(0, 120, 255));
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mMap.mMyLocationStyle.getStrokeWidth());
                canvas.drawCircle(p[0], p[1], (float) (mMap.mMyLocation.getAccuracy() / metres), mPaint);
                mPaint.setStyle(Paint.Style.FILL);
            }
            if (mMap.mMyLocationStyle.getMyLocationIcon() != null) {
                Drawable icon = getContext().getDrawable(mMap.mMyLocationStyle.getMyLocationIcon().getResId());
                int w = icon.getIntrinsicWidth() / 2, h = icon.getIntrinsicHeight() / 2;
                icon.setBounds((int) p[0] - w, (int) p[1] - h, (int) p[0] + w, (int) p[1] + h);
                icon.draw(canvas);
            } else {
                mPaint.setColor(Color.rgb(0, 120, 255));
                canvas.drawCircle(p[0], p[1], 10, mPaint);
            }
        }
    }

    private float[] toScreen(double latitude, double longitude) {
        LatLng target = mMap.getCameraPosition().target;
        double scale = mMap.scale();
        return new float[]{(float) (getWidth() / 2.0 + (AMap.x(longitude) - AMap.x(target.longitude)) * scale),
                (float) (getHeight() / 2.0 + (AMap.y(latitude) - AMap.y(target.latitude)) * scale)};
    }
}
