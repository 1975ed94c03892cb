// Stand-in for the Google Maps Android API class LatLngBounds: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

/** A latitude/longitude rectangle; its longitude range may cross the 180th meridian. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        if (point.latitude < southwest.latitude || point.latitude > northeast.latitude) {
            return false;
        }
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west <= east) {
            return point.longitude >= west && point.longitude <= east;
        }
        // The range crosses the 180th meridian.
        return point.longitude >= west || point.longitude <= east;
    }
}
