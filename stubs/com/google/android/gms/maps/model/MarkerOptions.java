/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    boolean draggable;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
