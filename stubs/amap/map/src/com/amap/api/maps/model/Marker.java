// Stands in for AMap map's Marker: a marker drawn on the map; the app never changes one.
package com.amap.api.maps.model;

public class Marker {
}
