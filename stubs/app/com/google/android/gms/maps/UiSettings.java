// Stand-in for the Google Maps Android API class UiSettings: own code, covering only what this app uses.
package com.google.android.gms.maps;

/** The map's on-screen controls; this stand-in draws none and only records the settings. */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
