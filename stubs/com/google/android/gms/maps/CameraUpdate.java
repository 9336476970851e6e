/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here. It holds where the camera is to look.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    /**
     * These public fields are stub-only; the Play services CameraUpdate exposes no target or zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
