// Stand-in for the Google Maps Android API class Marker: own code, covering only what this app uses.
package com.google.android.gms.maps.model;

import java.util.List;

/** A live marker on the map. At most one marker of a map shows its info window at a time. */
public final class Marker {
    private final String id;
    private final List<Marker> siblings;
    private final Runnable redraw;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker. siblings is the map's list of markers, and redraw asks the map
     * view to draw again.
     */
    public Marker(String id, MarkerOptions options, List<Marker> siblings, Runnable redraw) {
        this.id = id;
        this.siblings = siblings;
        this.redraw = redraw;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        redraw.run();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        redraw.run();
    }

    public boolean isVisible() {
        return visible;
    }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
        redraw.run();
    }

    /** Shows the info window if the marker is visible, closing any other marker's window. */
    public void showInfoWindow() {
        if (!visible) {
            return;
        }
        for (Marker other : siblings) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
        redraw.run();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        redraw.run();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
