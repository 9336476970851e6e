/*
 * Stand-in for the Google Play services client, which needs the Play services app of a phone and is
 * not served here. Only the interval reaches the platform's GPS provider;
 * the fastest interval and the priority are taken and not used.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * The interval stays 0 if setInterval is never called, unlike the real request's one-hour
     * default.
     */
    private long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
