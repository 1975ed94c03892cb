// Stand-in for the Google Maps Android API class CameraUpdate: own code, covering only what this app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** A camera change made by CameraUpdateFactory: either a whole new position or a new target and zoom. */
public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.target = null;
        this.zoom = 0f;
    }

    CameraUpdate(LatLng target, float zoom) {
        this.position = null;
        this.target = target;
        this.zoom = zoom;
    }

    /** Returns the camera that results from applying this update to current. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder()
                .target(target)
                .zoom(zoom)
                .tilt(current.tilt)
                .bearing(current.bearing)
                .build();
    }
}
