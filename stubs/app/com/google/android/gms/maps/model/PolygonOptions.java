// Stand-in for the Google Maps Android API class PolygonOptions: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Settings for a new polygon; each setter returns this options object. */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    int fillColor;
    float strokeWidth = 10f;
    float zIndex;

    public PolygonOptions() {
    }

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
