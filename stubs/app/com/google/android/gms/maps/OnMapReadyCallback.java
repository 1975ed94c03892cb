// Stand-in for the Google Maps Android API interface OnMapReadyCallback: own code, covering only what this app uses.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
