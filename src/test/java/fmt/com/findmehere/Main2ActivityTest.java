/*
 * Robolectric tests for Main2Activity, the contact step that receives the chosen position as a
 * LatLng extra. Pressing the pick button asks for READ_CONTACTS with request code 3 if it is not
 * yet granted, then opens the phone-number picker with request code 2016. The nested provider
 * answers the lookup of the pick with one fixed row. A pick, a skip or a refused permission each
 * starts Main3Activity with name, number and position extras, and Main2 finishes. Robolectric
 * records permission requests and started activities without acting on them, so each test answers
 * them by hand.
 */
package fmt.com.findmehere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /** The phone's contacts app is the host's: this plays its provider, one phone row. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * This ignores the URI, projection, selection and order, so every query returns the same
         * single row. The test passes only if the activity reads the name and the number by these
         * two column names.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor row = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            row.addRow(new Object[]{"Ann Lee", "5551234567"});
            return row;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private Main2Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This gives every media source a duration of 100 ms and no preparation delay. Without
        // media info for its source, ShadowMediaPlayer throws when the click player's data source
        // is set.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The activity is launched the way MainActivity hands it on. The position arrives as a
        // parcelable LatLng under mLocation, and assertMain3Opened expects it passed on as the
        // text 40.5,-74.25.
        Intent intent = new Intent(app, Main2Activity.class).putExtra("mLocation", new LatLng(40.5, -74.25));
        activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
    }

    /**
     * This checks that the last recorded request was for READ_CONTACTS alone with code 3, then
     * delivers one result for that one permission. The result reaches only the activity's
     * callback; the shadow application still holds the permission as not granted.
     */
    private void answerContacts(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        assertEquals(3, request.requestCode);
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{result});
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks one more start.
     * With no contact, both contact extras must be empty strings rather than missing.
     */
    private void assertMain3Opened(String name, String number) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(name, next.getStringExtra("sendtoName"));
        assertEquals(number, next.getStringExtra("phone_number"));
        assertEquals("40.5,-74.25", next.getStringExtra("location"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickAsksForContactsThenShowsThePickAndNextCarriesIt() {
        // This registers the fake provider under the contacts authority, so the activity's query
        // of the picked URI reaches Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity.findViewById(R.id.buttonId).performClick();
        answerContacts(PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(Phone.CONTENT_URI, picker.intent.getData());
        assertEquals(2016, picker.requestCode);

        // A cancelled picker leaves the screen as before any pick: skip is shown and next is
        // hidden.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.skipContactbtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nextId).getVisibility());

        // The earlier grant went only to the callback. Granting it here lets the second press go
        // straight to the picker, because the picker is expected at once.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.buttonId).performClick();
        picker = shadowOf(activity).getNextStartedActivityForResult();
        // The path of the picked URI does not matter, since Contacts.query answers every URI with
        // the same row.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertEquals("Name: Ann Lee", ((TextView) activity.findViewById(R.id.contactNameId)).getText().toString());
        assertEquals("Cell: 5551234567", ((TextView) activity.findViewById(R.id.contactCellId)).getText().toString());
        // After a pick the two buttons swap: skip is hidden and next is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.skipContactbtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextId).getVisibility());

        activity.findViewById(R.id.nextId).performClick();
        assertMain3Opened("Ann Lee", "5551234567");
    }

    @Test
    public void deniedContactsGoesOnWithoutAContact() {
        activity.findViewById(R.id.buttonId).performClick();
        answerContacts(PackageManager.PERMISSION_DENIED);
        // A refusal does not stop the flow. It toasts the fallback message and moves on without a
        // contact.
        assertEquals(app.getString(R.string.no_contacts_fallback_msg), ShadowToast.getTextOfLatestToast());
        assertMain3Opened("", "");

        // Empty permission and result arrays also lead to a start of Main3 with empty contact
        // extras. The second assertion sees this as a new start, because the first one was already
        // removed.
        activity.onRequestPermissionsResult(3, new String[0], new int[0]);     // an interrupted request
        assertMain3Opened("", "");
    }

    @Test
    public void skipOpensMain3WithoutAContact() {
        activity.findViewById(R.id.skipContactbtn).performClick();
        assertMain3Opened("", "");
    }

    @Test
    public void contactAndSmsMenusLackTheAccuracyItem() {
        // The menu is built on a RoboMenu so the test can look up items. MainActivityTest shows
        // that the accuracy item exists on MainActivity's menu, and neither later screen may add
        // it.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.locationAccuracy));

        // Main3 is built with the extras that Main2 sends when no contact was chosen.
        Intent extras = new Intent(app, Main3Activity.class).putExtra("sendtoName", "")
                .putExtra("phone_number", "").putExtra("location", "40.5,-74.25");
        menu = new RoboMenu(activity);
        Robolectric.buildActivity(Main3Activity.class, extras).setup().get().onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.locationAccuracy));
    }
}
