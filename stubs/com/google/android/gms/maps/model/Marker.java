/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here.
 */
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    private final boolean draggable;
    private final String title;

    /**
     * This constructor is public here; in Play services, markers come only from
     * GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        position = options.position;
        draggable = options.draggable;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }

    // Nothing is drawn, so there is no info window to show.
    public void showInfoWindow() {
    }
}
