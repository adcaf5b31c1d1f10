// Stands in for AMap map's UiSettings; the stand-in map draws no buttons, so there is nothing to switch.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
