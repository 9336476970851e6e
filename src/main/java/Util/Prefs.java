/*
 * Stores and reads one GPS accuracy value in feet, in the private preferences of the activity
 * passed to the constructor.
 */
package Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    SharedPreferences preferences;

    public Prefs(Activity activity) {
        this.preferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public void setGpsAccuracy(float gpsAccuracyFt){
        // commit() writes the value synchronously before returning.
        preferences.edit().putFloat("gpsAccuracy", gpsAccuracyFt).commit();
    }

    public float getGpsAccuracy(){
        // Returns 75 feet when no value has been stored yet.
        return preferences.getFloat("gpsAccuracy", 75F);
    }
}
