/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    /**
     * No initialization check here, unlike Play services, where the factory throws before the maps
     * client is initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
