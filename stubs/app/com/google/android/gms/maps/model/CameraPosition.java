// Stand-in for the Google Maps Android API class CameraPosition: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

/** An immutable camera: target, zoom level, tilt and bearing (degrees). */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder() {
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder tilt(float tilt) {
            this.tilt = tilt;
            return this;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            if (target == null) {
                throw new NullPointerException("CameraPosition needs a target");
            }
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
