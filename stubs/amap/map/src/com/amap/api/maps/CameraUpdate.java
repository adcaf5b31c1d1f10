// Stands in for AMap map's CameraUpdate: a camera move, worked out against the map when applied.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

import java.util.function.Function;

public class CameraUpdate {

    final Function<AMap, CameraPosition> mMove;

    CameraUpdate(Function<AMap, CameraPosition> move) {
        mMove = move;
    }
}
