/*
 * Shows the second screen, which takes the location passed in as the "mLocation" extra and formats
 * it as "latitude,longitude" text. It can then let the user choose a phone contact, asking for
 * READ_CONTACTS first. The chosen name and number go on screen, and the Next button replaces Skip.
 * Skip, Next and a denied permission each open Main3Activity with the name, number and location
 * text and then finish this screen. A ButtonClicker is created in onResume, started on each click
 * and released in onPause.
 */
package fmt.com.findmehere;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import Util.Constants;

/**
 * Contact resolution activity
 */
public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    // Request code for Contact Chooser
    public final int PICK_CONTACT = 2016;

    private TextView contactName;
    private TextView contactCell;
    private TextView infoText;
    private Button button;
    private Button skipBtn;
    private Button nextBtn;

    private Bundle extras;

    /**
     * This is a LatLng from the previous screen, restored from saved state when the intent has no
     * extras.
     */
    private LatLng mLocation;
    // Empty until a pick, so that going on without a contact hands Main3Activity empty strings.
    private String sendtoName = "";
    private String phoneNumber = "";
    /**
     * This is built once in onCreate, e.g. latitude 40.5 and longitude -73.9 give "40.5,-73.9".
     */
    private String latlng;

    /**
     * This exists only between onResume and onPause, and onClick relies on that.
     */
    private ButtonClicker buttonClicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);

        infoText = (TextView) findViewById(R.id.infoText);
        contactName = (TextView) findViewById(R.id.contactNameId);
        contactCell = (TextView) findViewById(R.id.contactCellId);
        button = (Button) findViewById(R.id.buttonId);
        skipBtn = (Button) findViewById(R.id.skipContactbtn);
        nextBtn = (Button)  findViewById(R.id.nextId);
        button.setOnClickListener(this);
        skipBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // Next stays hidden until onActivityResult receives a picked contact.
        nextBtn.setVisibility(View.GONE);

        // Intent extras take precedence over the saved state, so a recreated activity whose intent
        // still has extras reads the location from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mLocation = extras.getParcelable("mLocation");
        } else if (savedInstanceState != null) {
            mLocation = savedInstanceState.getParcelable("mLocation");
        }

        // This needs mLocation to have been found in the extras or in the saved state.
        latlng = Double.toString(mLocation.latitude) + "," + Double.toString(mLocation.longitude);

        infoText.setText(R.string.info_text_msg);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This lets onCreate recover the location when the activity is recreated without extras.
        outState.putParcelable("mLocation", mLocation);
    }

    /**
     * Called when Activity becomes visible
     */
    @Override
    protected void onResume() {
        super.onResume();
        buttonClicker = new ButtonClicker(this);
    }

    /**
     * Called when Activity is no longer visible
     */
    @Override
    protected void onPause() {
        super.onPause();
        buttonClicker.release();
    }

    @Override
    public void onClick(View v) {

        buttonClicker.start();

        // Perform action on click
        switch (v.getId()) {

            case R.id.buttonId: {
                // This opens the picker at once if permission is already granted, otherwise the
                // flow continues in onRequestPermissionsResult.
                checkContactPermissions();
            }
            break;

            case R.id.skipContactbtn: {
                // Empty name and number make Main3Activity show its no-contact instructions and
                // leave the phone field blank.
                startNextActivity("", "", latlng);
            }
            break;

            case R.id.nextId: {
                gotoPreviewScreen();
            }
            break;

        }
    }

    private void gotoPreviewScreen() {
        // The name and number are still the "" defaults unless onActivityResult has stored a pick.
        startNextActivity(sendtoName, phoneNumber, latlng);
    }


    /**
     * Both request branches ask for the same permission with the same code, so the answer always
     * comes back through onRequestPermissionsResult.
     */
    private void checkContactPermissions() {
        String permission = Manifest.permission.READ_CONTACTS;

        // Check for permission - allow startActivityForResult() if already permission
        if (ContextCompat.checkSelfPermission(this, permission)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                // Request the permission again
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        Constants.MY_PERMISSIONS_READ_CONTACTS);
            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        Constants.MY_PERMISSIONS_READ_CONTACTS);
            }
        } else {

            // Permission allowed, proceed
            startContactPicker();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // This code matches the one used in checkContactPermissions.
            case Constants.MY_PERMISSIONS_READ_CONTACTS: {
                // Proceed only if the permission was granted; an interrupted request gives empty results
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // If allowed permission, proceed
                    startContactPicker();
                    return;
                } else {

                    // Else disable this feature: Inform user and go to Activity 3
                    Context context = getApplicationContext();
                    Toast.makeText(context, R.string.no_contacts_fallback_msg,
                            Toast.LENGTH_LONG).show();
                    // After a denial the user goes straight on, with an empty name and number
                    // unless a contact was picked earlier.
                    gotoPreviewScreen();
                    return;
                }
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //To get contact details
    private void startContactPicker() {

        // This clears any earlier pick from the display before the picker opens.
        contactName.setText("");
        contactCell.setText("");

        // Picking from the phone-number URI returns one phone row, so the result has a NUMBER
        // column to read.
        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, PICK_CONTACT);
    }

    //Opens Main3Activity with the chosen contact and location
    private void startNextActivity(String sendName, String phNum, String locLatLng){
        Intent myIntent = new Intent(this, Main3Activity.class);
        myIntent.putExtra("sendtoName", sendName);
        myIntent.putExtra("phone_number", phNum);
        myIntent.putExtra("location", locLatLng);
        startActivity(myIntent);
        // Closing this screen means Back from Main3Activity does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data){
        // A cancelled pick or any other request code leaves the current name, number and buttons
        // unchanged.
        if (reqCode == PICK_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                // The returned URI points to one phone row, and the name and number are both read
                // from that row.
                Cursor c =  getContentResolver().query(contactData, null, null, null, null);
                c.moveToFirst();

                int column = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                sendtoName = c.getString(column);

                // Moving to the first row again keeps the number read on the same row as the name.
                c.moveToFirst();
                column = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phoneNumber = c.getString(column);

                c.close();

                //Set layout view
                String temp = getString(R.string.name_title) + sendtoName;
                contactName.setText(temp);
                temp = getString(R.string.cell_num_title) + phoneNumber;
                contactCell.setText(temp);

                // Once a contact is shown, Next (gotoPreviewScreen) takes the place of Skip.
                skipBtn.setVisibility(View.GONE);
                nextBtn.setVisibility(View.VISIBLE);

                infoText.setText(R.string.activity2_instructions);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The shared main menu is inflated, and then its locationAccuracy item is removed on this
        // screen.
        menu.removeItem(R.id.locationAccuracy);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
