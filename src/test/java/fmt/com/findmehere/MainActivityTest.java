/*
 * Robolectric tests for MainActivity, the map screen where the app starts. It asks for
 * ACCESS_FINE_LOCATION with request code 1, checks that a location provider exists and that GPS is
 * on, and then waits for fixes. Fixes come from the stub fused API, which listens on the platform
 * LocationManager that these tests drive through its shadow. The first fix within the accuracy
 * limit places a draggable marker, reveals the controls and stops updates. The next button hands
 * the marker's position to Main2Activity. An options dialog changes the limit, from 75 ft by
 * default, and can save it for later launches.
 */
package fmt.com.findmehere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    /**
     * The stub fused provider registers its GPS listeners on this shadow, so the locations
     * simulated here reach the activity.
     */
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Any media source is accepted as 100 ms long and ready at once, so the click player can
        // be created and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * This also checks that the manifest makes MainActivity the launcher entry. setup() runs
     * create through resume, so the permission request or the start of location updates happens
     * inside it.
     */
    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /**
     * Granting before launch means no request is made, and the activity goes on to look for a fix.
     */
    private MainActivity granted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return launch().get();
    }

    /**
     * A null accuracy leaves the fix with no accuracy at all, which is different from an accuracy
     * of 0.
     */
    private void fix(double lat, double lng, Float accuracyMetres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        if (accuracyMetres != null) {
            location.setAccuracy(accuracyMetres);
        }
        // The test clock moves forward 2 s before the fix is stamped, so each simulated fix
        // carries both a wall time and an elapsed-realtime time later than the previous one.
        SystemClock.sleep(2000);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // The listener's callback is posted to the main looper, and idling runs it before the test
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A one-element array carries the map out of the anonymous callback. The idle() call runs
     * anything posted to the main looper before the map is read.
     */
    private static GoogleMap map(MainActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragmentId))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap googleMap) {
                        map[0] = googleMap;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunGrantGoesOnToFindAFix() {
        // On a first run without permission, the layout holds the map fragment and the request is
        // for fine location alone with code 1.
        MainActivity activity = launch().get();
        assertNotNull(activity.findViewById(R.id.mapFragmentId));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The grant is given to both the shadow application and the callback, so the activity can
        // register for updates. It then shows the waiting message until a fix arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_fix_wait), text(activity, R.id.infoText));

        fix(40.5, -74.25, 10f);
        assertEquals(1, map(activity).getMarkers().size());
    }

    @Test
    public void deniedLocationToastsAndCloses() {
        MainActivity activity = launch().get();
        // Refusing location is final: the activity toasts and finishes.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("App cannot continue without GPS!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffOpensLocationSettingsAndClosesWhenStillOff() {
        // With GPS off, the activity shows a toast with a custom layout and opens the location
        // settings for a result.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = granted();
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.toast_layout_root));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        // Returning from settings with code 0 while GPS is still off toasts and finishes. In the
        // second launch, code -1 gives a different message but also finishes.
        shadowOf(activity).receiveResult(settings, 0, null);
        assertEquals("App cannot continue without GPS!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        MainActivity other = granted();
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, -1, null);
        assertEquals("App cannot continue without location services", ShadowToast.getTextOfLatestToast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void noProviderToastsAndCloses() {
        // With no GPS, network or passive provider, the activity toasts and finishes without
        // waiting for a fix.
        locations.removeProvider(LocationManager.GPS_PROVIDER);
        locations.removeProvider(LocationManager.NETWORK_PROVIDER);
        locations.removeProvider(LocationManager.PASSIVE_PROVIDER);
        MainActivity activity = granted();
        assertEquals(app.getString(R.string.no_provider_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixWithinLimitPlacesMarkerAndStopsUpdates() {
        MainActivity activity = granted();
        GoogleMap map = map(activity);
        fix(40.5, -74.25, 10f);

        // The marker is titled and draggable, and the camera is centred on the fix at zoom 18. The
        // three controls become visible. No GPS request remains, so the updates were removed.
        Marker marker = map.getMarkers().get(0);
        assertEquals(app.getString(R.string.marker_title), marker.getTitle());
        assertTrue(marker.isDraggable());
        assertEquals(40.5, map.getCamera().target.latitude, 0);
        assertEquals(18f, map.getCamera().zoom, 0);
        assertEquals(app.getString(R.string.location_found_msg), text(activity, R.id.infoText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapTypeButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.typeLabelText).getVisibility());
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Because updates have stopped, a later fix adds no second marker.
        fix(41, -75, 5f);
        assertEquals(1, map.getMarkers().size());
    }

    @Test
    public void accuracyFilterTakesFixesAtTheLimitOnly() {
        MainActivity activity = granted();
        GoogleMap map = map(activity);
        // A fix with no accuracy and one at 23.2 m, about 76.1 ft, are both rejected, and the next
        // button stays INVISIBLE rather than GONE. 22.86 m is exactly 75 ft and is accepted, so
        // the limit includes its end.
        fix(40.5, -74.25, null);       // no accuracy
        fix(40.5, -74.25, 23.2f);      // 76 ft, beyond the 75 ft limit
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.button).getVisibility());

        fix(40.6, -74.3, 22.86f);      // 75 ft
        assertEquals(40.6, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void draggedMarkerIsThePositionThatNextHandsOn() {
        MainActivity activity = granted();
        GoogleMap map = map(activity);
        fix(40.5, -74.25, 10f);
        // Dragging the marker changes the info text. The next button then hands on the dragged
        // position, not the fix.
        map.simulateMarkerDrag(map.getMarkers().get(0), new LatLng(40.7, -74.1));
        assertEquals(app.getString(R.string.position_adjusted_msg), text(activity, R.id.infoText));

        activity.findViewById(R.id.button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
        LatLng handedOn = next.getParcelableExtra("mLocation");
        assertEquals(40.7, handedOn.latitude, 0);
        assertEquals(-74.1, handedOn.longitude, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mapTypeButtonSwitchesSatelliteAndNormal() {
        MainActivity activity = granted();
        GoogleMap map = map(activity);
        fix(40.5, -74.25, 10f);
        View button = activity.findViewById(R.id.mapTypeButton);

        // The label names the type that the next press will switch to.
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(app.getString(R.string.btn_label_normal), text(activity, R.id.mapTypeButton));
        button.performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(app.getString(R.string.btn_label_sat), text(activity, R.id.mapTypeButton));
    }

    /**
     * clickMenuItem returns true only if the menu holds the item. The dialog's slider sets the
     * limit.
     */
    private SeekBar openAccuracyDialog(MainActivity activity) {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.locationAccuracy));
        return (SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekBar1);
    }

    @Test
    public void accuracyDialogChangesTheLiveLimitAndSavesIt() {
        MainActivity activity = granted();
        SeekBar bar = openAccuracyDialog(activity);
        // The slider's progress is the limit in feet minus 40: 35 gives 75 ft, and 60 gives 100
        // ft, which the dialog's label shows.
        assertEquals(35, bar.getProgress());    // 75 ft
        bar.setProgress(60);                   // 100 ft
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.textView2)).getText().toString().contains("100"));

        // 30 m is about 98.4 ft. That is within the new 100 ft limit but past 75 ft, so the limit
        // applies while the dialog is still open, before either button is pressed.
        fix(40.5, -74.25, 30f);                // 98 ft
        assertEquals(1, map(activity).getMarkers().size());

        // The negative button saves the limit. A new activity then accepts the same 98 ft fix and
        // opens the slider at 60. The positive button reports that no changes were made.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.error_limit_saved_toast_msg), ShadowToast.getTextOfLatestToast());
        MainActivity next = granted();
        fix(40.5, -74.25, 30f);
        assertEquals(1, map(next).getMarkers().size());
        assertEquals(60, openAccuracyDialog(next).getProgress());

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_changes_made_toast_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonPressPlaysTheClickReleasedOnPause() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // A press plays the click, and pausing releases the player, which moves it to END.
        activity.findViewById(R.id.button).performClick();
        ShadowMediaPlayer player = shadowOf(activity.buttonClicker.player);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        controller.pause();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
