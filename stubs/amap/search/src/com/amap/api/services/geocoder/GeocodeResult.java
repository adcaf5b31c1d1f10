// Stands in for AMap search's GeocodeResult (address to point), which the app never asks for:
// the listener's second method only takes it.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
