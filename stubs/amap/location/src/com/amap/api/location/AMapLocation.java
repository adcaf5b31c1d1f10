// Stands in for AMap's location result: an Android Location with the city, or an error code and its text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The stand-in's code for a phone with no position. */
    public static final int ERROR_CODE_NO_FIX = 12;

    private final int mErrorCode;
    private final String mErrorInfo;
    private final String mCity;

    AMapLocation(Location fix, String city) {
        super(fix);
        mErrorCode = 0;
        mErrorInfo = "success";
        mCity = city;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
        mCity = "";
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getCity() {
        return mCity;
    }
}
