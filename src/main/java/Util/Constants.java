/*
 * Holds the app-wide numeric and string settings: unit conversion, timing in milliseconds, map
 * zoom, GPS accuracy limits in feet, permission request codes and a log tag.
 */
package Util;

/**
 * Constants shared across the app
 */
public class Constants {

    /**
     * Multiplying a distance in meters by this gives feet, e.g. 10 m becomes 32.8084 ft.
     */
    public static final float METERS_TO_FEET_FACTOR = 3.28084F;


    public static final int FASTEST_INTERVAL_MS = 5000;

    public static final long SPLASH_SCREEN_TIME_MS = 2000;

    public static final int UPDATE_INTERVAL_MS = 1000;
    public static final int DEFAULT_ZOOM = 18;

    public static final int MIN_GPS_ACCURACY_FT = 150;

    public static final int MAX_GPS_ACCURACY_FT = 40;

    public static final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;
    public static final int MY_PERMISSIONS_LOCATION_SERVICES_ON = 2;
    public static final int MY_PERMISSIONS_READ_CONTACTS = 3;
    public static final int MY_PERMISSIONS_SEND_SMS = 4;

    public static final String TAG = "FMH";
}
