// Stand-in for the Google Maps Android API class Polyline: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A live polyline on the map. */
public final class Polyline {
    private final Runnable redraw;
    private List<LatLng> points;
    private final int color;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline; redraw asks the map view to draw again. */
    public Polyline(PolylineOptions options, Runnable redraw) {
        this.redraw = redraw;
        this.points = new ArrayList<LatLng>(options.points);
        this.color = options.color;
    }

    /** Returns a copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        redraw.run();
    }

    public int getColor() {
        return color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        redraw.run();
    }
}
