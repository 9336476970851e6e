/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
