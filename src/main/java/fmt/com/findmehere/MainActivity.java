package fmt.com.findmehere;

import Util.Constants;
import Util.Prefs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
                                                    LocationListener, OnMapReadyCallback, View.OnClickListener

{
    private LocationManager locationManager;
    private LatLng mLocation;
    private Marker marker = null;
    private TextView infoText;
    private GoogleMap mMap;
    private Boolean mapReady;
    private Button next1Btn;
    private MapFragment mapFragment;
    private String provider;
    private float errorLimitFeet;
    private Button mapTypeBtn;
    private TextView typeLabelText;

    protected GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        infoText = (TextView) this.findViewById(R.id.infoText);
        next1Btn = (Button) findViewById(R.id.button);
        mapTypeBtn = (Button) findViewById(R.id.mapTypeButton);

        typeLabelText = (TextView) findViewById(R.id.typeLabelText);

        mapTypeBtn.setVisibility(View.INVISIBLE);
        mapTypeBtn.setOnClickListener(this);
        typeLabelText.setVisibility(View.INVISIBLE);
        next1Btn.setVisibility(View.INVISIBLE);
        next1Btn.setOnClickListener(this);

        // The map is not usable until onMapReady supplies it and sets mapReady.
        mMap = null;
        mapReady = false;

        mRequestingLocationUpdates = false;
        Prefs prefs = new Prefs(this);
        // The accuracy limit is in feet and is compared with the rounded fix accuracy in
        // onLocationChanged.
        errorLimitFeet = prefs.getGpsAccuracy();

        // On Android 6.0 Marshmallow or later, check if permission has been granted
        if (versionAboveLollipop()) {
            checkLocationPermissions(); // if permission hasn't been granted - request it
        } else {
            finishInit();
        }
    }
    /***************************************************    STARTUP    ***************************************************/

    private void finishInit() {
        // Get the location manager service
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Check if GPS is enabled
        setLocationServicesOn();

        // Get the best provider - should be GPS, but could work with Network
        provider = locationManager.getBestProvider(new Criteria(), false);

        if (provider == null) {
            Toast.makeText(getApplicationContext(), R.string.no_provider_msg, Toast.LENGTH_SHORT).show();
            finish(); // Quit if both GPS & networks are disabled (and no other provider is enabled)
        } else {
            buildGoogleApiClient();
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapFragmentId);

            // Adjust height to suit specific screen size, map defaults to full screen
            View mapView = mapFragment.getView();
            ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 1.777 approximates 16/9, so the ideal height is the width scaled to a 16:9 portrait
            // screen.
            float scr_ratio = 1.777f; // maxHeight = (width * 16/9) & minHeight = width
            float idealHeightPixels;
            int hDeltaPixels;

            idealHeightPixels = displayMetrics.widthPixels * scr_ratio;
            // Cast truncates toward zero. Example: width 1080 gives 1919.16 ideal; with height
            // 1800 the delta is 119 and the map shrinks by 119 px, while height 2100 gives -180
            // and the map grows by 180.
            hDeltaPixels = (int) (idealHeightPixels - displayMetrics.heightPixels);
            if (hDeltaPixels != 0) {
                layoutParams.height -= hDeltaPixels; // changes the height property appropriately
                mapView.setLayoutParams(layoutParams);
            }

            // Get the map, also sets onMapReady as a callback
            mapFragment.getMapAsync(this);
            // A grant answered after onStart gets no onStart of its own, so connect here too.
            mGoogleApiClient.connect();
        }
    }

    /***************************************************    PERMISSIONS    ***************************************************/

    private void checkLocationPermissions() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request code is matched in onRequestPermissionsResult; finishInit runs from there
            // once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        } else {
            finishInit();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_ACCESS_FINE_LOCATION:
                if ((grantResults.length == 0) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getApplicationContext(), "App cannot continue without GPS!", Toast.LENGTH_LONG).show();
                    finish(); // if permissions are denied - quit
                } else {
                    finishInit();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True only on API 23 and later, where location permission is granted at runtime.
     */
    private boolean versionAboveLollipop() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void setLocationServicesOn() {
        Boolean gps_enabled = false;

        // exceptions will be thrown if provider is not permitted.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // If GPS is off, ask the user to turn on location services
        if (!gps_enabled) {
            // Inflate the layout for the toast
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.toast_layout_root));

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The request code is handled in onActivityResult, which quits unless location ends up
            // enabled.
            startActivityForResult(myIntent, Constants.MY_PERMISSIONS_LOCATION_SERVICES_ON);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_LOCATION_SERVICES_ON:
                // Only a result code of 0 goes on; it then falls through into the next case, so
                // returning from the settings screen always ends in the GPS check below.
                if (0 != resultCode) {
                    Toast.makeText(getApplicationContext(), "App cannot continue without location services", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
            case Constants.MY_PERMISSIONS_ACCESS_FINE_LOCATION:
            if (!(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
                Toast.makeText(getApplicationContext(), "App cannot continue without GPS!", Toast.LENGTH_LONG).show();
                finish(); // quit if GPS isn't enabled
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // buttonClicker is created in onResume and released in onPause, so clicks rely on the
        // activity being resumed.
        buttonClicker.start();
        switch (v.getId()) {
            case R.id.mapTypeButton:
                if (mapTypeBtn.getText().equals(getString(R.string.btn_label_sat))) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mapTypeBtn.setText(R.string.btn_label_normal);
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapTypeBtn.setText(R.string.btn_label_sat);
                }
                break;
            case R.id.button:
                Bundle b = new Bundle();    // the current location will be saved in a bundle, to avoid extra GPS polling in the next activity
                // The key "mLocation" must match the one read by Main2Activity.
                b.putParcelable("mLocation", mLocation);
                Intent i = new Intent(this, Main2Activity.class);
                i.putExtras(b);             // b now contains the current location
                startActivity(i);
                // Finishing means Back from the next screen does not return to this map.
                finish();
                break;
        }
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                                              .addConnectionCallbacks(this)
                                              .addOnConnectionFailedListener(this)
                                              .addApi(LocationServices.API)
                                              .build();
        createLocationRequest();
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(Constants.UPDATE_INTERVAL_MS);         // Set the desired interval for active location updates, in milliseconds.
        mLocationRequest.setFastestInterval(Constants.FASTEST_INTERVAL_MS);  // explicitly set the fastest interval for location updates,
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected Boolean mRequestingLocationUpdates;

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Updates are removed in onPause and started again here, but only while a first fix is still
     * wanted and the client is connected.
     */
    protected void onResume() {
        super.onResume();
        // The client is only built once the location permission has been granted
        Boolean googleApiClientConnected = mGoogleApiClient != null && mGoogleApiClient.isConnected();
        if (googleApiClientConnected && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        buttonClicker = new ButtonClicker(this);
    }

    protected void onPause() {
        if (mRequestingLocationUpdates && mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
        buttonClicker.release();
        super.onPause();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once; onConnected then restarts updates if a fix is still pending.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // mMap is used below, so fixes are ignored until onMapReady has set both flags.
        if (mRequestingLocationUpdates && mapReady) {
            Double lat = location.getLatitude();
            Double lng = location.getLongitude();
            float acc = location.getAccuracy();

            mLocation = new LatLng(lat, lng);
            // Convert meters to the more familiar feet
            int intAcc = Math.round(Constants.METERS_TO_FEET_FACTOR * acc);

            // getAccuracy reports 0 when there is no accuracy, so hasAccuracy must be checked, or
            // an unrated fix would always pass the limit.
            if ((location.hasAccuracy()) && (intAcc <= errorLimitFeet)) {

                marker = mMap.addMarker(new MarkerOptions()
                                .position(mLocation)
                                .draggable(true)
                                .title(getString(R.string.marker_title))
                );

                // The default zoom shows street-level detail around the fix.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation, Constants.DEFAULT_ZOOM));
                marker.showInfoWindow();

                mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    public void onMarkerDragStart(Marker marker) {
                    }
                    // When marker is dragged around
                    public void onMarkerDrag(Marker marker) {
                    }
                    // When marker is dropped, save new position in case user wants to manually adjust
                    public void onMarkerDragEnd(Marker marker) {
                        // mLocation is overwritten here, so the Next button sends the dragged
                        // position rather than the GPS fix.
                        mLocation = marker.getPosition();
                        infoText.setText(R.string.position_adjusted_msg);
                    }
                });

                // Clearing the flag makes this the only fix placed; it also keeps onPause,
                // onResume and onConnected from restarting updates.
                mRequestingLocationUpdates = false; // after location fix & marker placement, don't call onlocationchange callback
                infoText.setText(R.string.location_found_msg);
                typeLabelText.setVisibility(View.VISIBLE);
                next1Btn.setVisibility(View.VISIBLE);
                mapTypeBtn.setVisibility(View.VISIBLE);
                stopLocationUpdates();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mapReady = true;
        // This is the only place the flag is set to true; location updates start here if the
        // client has already connected, else from onConnected or onResume once it is set.
        mRequestingLocationUpdates = true;
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }

        infoText.setText(R.string.gps_fix_wait);
        infoText.setTextColor(Color.WHITE);
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleApiAvailability gaa = GoogleApiAvailability.getInstance();
        int status = gaa.isGooglePlayServicesAvailable(getApplicationContext());
        switch (status) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            case ConnectionResult.SERVICE_DISABLED:
            case ConnectionResult.SERVICE_UPDATING:
                // 42 is the request code for the Play services error dialog; onActivityResult
                // sends it to the default branch.
                Dialog dialog = gaa.getErrorDialog(this, status, 42);
                dialog.show();
                break;
            default:
                break;
        }

        // The client is null until finishInit has run, so no connection is attempted before
        // permission is granted.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnecting also drops any pending location request; onStart reconnects and
        // onConnected restarts updates if they are still wanted.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
           mGoogleApiClient.disconnect();
        }
    }

    /****************************************    OPTION/SETTINGS MENU    ****************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId()) {
            case R.id.locationAccuracy:
                showInputDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    ButtonClicker buttonClicker;

    private void showInputDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.progress_bar_dialog, (ViewGroup)findViewById(R.id.dialogId));
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(layout)
                .setPositiveButton(R.string.cancel_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        errorLimitFeet = new Prefs(MainActivity.this).getGpsAccuracy();
                        Toast.makeText(getApplicationContext(), R.string.no_changes_made_toast_msg, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.change_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Prefs prefs = new Prefs(MainActivity.this);
                        prefs.setGpsAccuracy(errorLimitFeet);
                        Toast.makeText(getApplicationContext(), R.string.error_limit_saved_toast_msg, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        final TextView dlgValue = (TextView) layout.findViewById(R.id.textView2);
        SeekBar sb = (SeekBar)layout.findViewById(R.id.seekBar1);
        sb.setMax(110);
        Prefs prefs = new Prefs(this);
        // The bar runs 0 to 110 and is offset by 40, so the limit covers 40 to 150 ft; a saved 100
        // ft sets progress 60.
        final int progress = ((int) prefs.getGpsAccuracy()) - Constants.MAX_GPS_ACCURACY_FT;

        sb.setProgress(progress);
        dlgValue.setText(getString(R.string.progress_bar_text) + String.valueOf(progress + Constants.MAX_GPS_ACCURACY_FT) + " Ft.");

        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Writes the live field directly, so the fix filter in onLocationChanged uses the
                // new limit as soon as the bar moves; the Change button only persists it, and Cancel
                // puts the saved limit back.
                errorLimitFeet = progress + Constants.MAX_GPS_ACCURACY_FT;
                dlgValue.setText(getString(R.string.progress_bar_info) + String.valueOf(errorLimitFeet) + getString(R.string.progess_bar_units));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
}
