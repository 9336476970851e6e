/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here. Nothing is rendered: the map keeps the map type, the
 * markers and the camera it is given, and simulateMarkerDrag plays a user's drag of a marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;
    private OnMarkerDragListener onMarkerDragListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Options with no position are accepted here, where Play services throws
     * IllegalArgumentException.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * This returns the live list, and it is stub-only, like getCamera and simulateMarkerDrag.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * This only stores the update for getCamera; nothing moves.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    /** Plays a user's drag of a draggable marker to a new position, as the map would report it. */
    public void simulateMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable() || onMarkerDragListener == null) {
            return;
        }
        onMarkerDragListener.onMarkerDragStart(marker);
        marker.setPosition(to);
        onMarkerDragListener.onMarkerDrag(marker);
        onMarkerDragListener.onMarkerDragEnd(marker);
    }
}
