/*
 * Gets a single high-accuracy position fix through the AMap location client and keeps the
 * latitude, longitude and city in a Location that is restored from shared preferences at startup.
 * startLocation records which operation asked for the fix, and onLocationChanged reports the
 * outcome to listeners under that operation. A successful fix is saved back to preferences.
 */
package com.bravario.aircarowner.model.action.impl;

import android.content.Context;
import android.os.Handler;

import com.bravario.aircarowner.R;
import com.bravario.aircarowner.bean.Location;
import com.bravario.aircarowner.model.AppModel;
import com.bravario.aircarowner.model.action.LocationAction;
import com.bravario.aircarowner.model.action.Operation;
import com.bravario.aircarowner.model.conn.HttpConnection;
import com.bravario.aircarowner.util.SharedPreferencesUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.concurrent.ExecutorService;

public class LocationActionImpl extends BaseActionImpl implements LocationAction, AMapLocationListener{

    /**
     * Never null after construction; a successful fix updates this object in place, so callers
     * holding it see the new values.
     */
    private Location mLocation;
    /**
     * Only the operation from the latest startLocation call is kept, and that is the one the next
     * callback reports.
     */
    private Operation mOperation;
    private AMapLocationClient mLocationClient;

    public LocationActionImpl(Context context, AppModel appModel, HttpConnection connection,
            Handler handler, ExecutorService executor) {
        super(context, appModel, connection, handler, executor);
        mLocationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // One-shot mode, so each startLocation call yields one callback and no continuous updates.
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.setLocationListener(this);
        
        mLocation = SharedPreferencesUtil.getLocation(mContext);
        if (mLocation == null) {
            mLocation = new Location();
        }
    }

    @Override
    public void startLocation(Operation operation) {
        mOperation = operation;
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // In the AMap API an error code of 0 marks a valid fix; any other code is forwarded
            // with the client's own error text.
            if (aMapLocation.getErrorCode() == 0) {
                mLocation.setLatitude(aMapLocation.getLatitude());
                mLocation.setLongitude(aMapLocation.getLongitude());
                mLocation.setCity(aMapLocation.getCity());
                // Listeners are told first and the location is persisted afterwards.
                noticeSuccess(mOperation, 1);

                SharedPreferencesUtil.setLocation(mContext, mLocation);
            } else {
                noticeFailure(mOperation, aMapLocation.getErrorCode(), aMapLocation.getErrorInfo());
            }
        }else {
            // A null result is reported with code 0 and a local error string.
            noticeFailure(mOperation, 0, mContext.getString(R.string.location_error));
        }
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }
}
