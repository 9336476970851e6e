/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here.
 */
package com.google.android.gms.location;

/**
 * API is a bare Object here, not the Play services Api type.
 */
public class LocationServices {
    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
