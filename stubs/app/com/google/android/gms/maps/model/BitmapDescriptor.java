// Stand-in for the Google Maps Android API class BitmapDescriptor: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

/** A marker image; here only the drawable resource id it was made from. */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
