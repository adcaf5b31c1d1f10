// Stands in for AMap's location options; the stand-in client locates once from the phone's fix
// whatever is set.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public void setOnceLocation(boolean onceLocation) {
    }

    public void setLocationMode(AMapLocationMode mode) {
    }
}
