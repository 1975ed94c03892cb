// Stand-in for the Google Maps Android API class VisibleRegion: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

/** The part of the map shown in the map view. */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
