// Stands in for AMap search's AMapException: the result codes the search stand-in reports.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
    /** The stand-in's code for a reverse geocoding with no place within the radius. */
    public static final int CODE_AMAP_NO_RESULT = 1901;
}
