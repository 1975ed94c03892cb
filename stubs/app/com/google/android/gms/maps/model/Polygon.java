// Stand-in for the Google Maps Android API class Polygon: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A live polygon on the map. */
public final class Polygon {
    private final Runnable redraw;
    private final List<LatLng> points;
    private boolean visible = true;

    /** Made by GoogleMap.addPolygon; redraw asks the map view to draw again. */
    public Polygon(PolygonOptions options, Runnable redraw) {
        this.redraw = redraw;
        this.points = new ArrayList<LatLng>(options.points);
    }

    /** Returns a copy of the outline points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }
}
