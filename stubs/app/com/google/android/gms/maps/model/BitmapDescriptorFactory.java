// Stand-in for the Google Maps Android API class BitmapDescriptorFactory: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /** Keeps the resource id; the image is never loaded. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
