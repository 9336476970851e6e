/*
 * Composes and sends a text message with the location passed in from Main2Activity. It reads the
 * name, number and "lat,lng" extras and builds a canned text from string resources plus the
 * location. It fills an editable phone field with the number, which is blank when no contact was
 * chosen. The first valid click checks SEND_SMS permission and, once it is granted, sends the
 * canned text plus any extra text as a multipart SMS. Receivers registered at that point show
 * toasts for the sent and delivered results. After sending, the button becomes an exit, and the
 * next valid click finishes the activity.
 */
package fmt.com.findmehere;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import Util.Constants;

public class Main3Activity extends AppCompatActivity implements View.OnClickListener {

    private TextView instructs;
    private TextView recipient;
    private EditText pnEdit;
    private TextView mapUrlText;
    private EditText extraMsgEdit;
    private Button sendSmsBtn;
    private Bundle extras;

    private String sendtoName;
    private String phoneNumber;
    /**
     * This is "latitude,longitude" text built by Main2Activity.
     */
    private String puLocation;
    /**
     * This is re-read from the phone field on every click, and prepareSMS sends to it, also when
     * it runs after the permission dialog.
     */
    private String editedPn;

    /**
     * This is false until prepareSMS runs, and it switches the button's role from sending to
     * exiting.
     */
    private Boolean smsWasSent;

    private ButtonClicker buttonClicker;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        instructs = (TextView) findViewById(R.id.instructions);
        recipient = (TextView) findViewById(R.id.sendName);
        pnEdit = (EditText) findViewById(R.id.pnEditId);
        mapUrlText = (TextView) findViewById(R.id.mapUrlId);
        extraMsgEdit = (EditText) findViewById(R.id.extraMsgEditId);
        sendSmsBtn = (Button) findViewById(R.id.sendSmsBtnId);

        sendSmsBtn.setOnClickListener(this);

        extras = getIntent().getExtras();
        if (extras != null) {
            sendtoName = extras.getString("sendtoName");
            phoneNumber = extras.getString("phone_number");
            puLocation = extras.getString("location");
        }

        // Construct default SMS canned text
        String textCanned = getString(R.string.sms_txt_instructions) +
                getString(R.string.sms_txt_map_url) + puLocation;

        // If bypassed ContactPicker view UI accordingly
        if (phoneNumber.isEmpty() && phoneNumber.isEmpty()) {
            instructs.setText(R.string.edit_instructions_2);
            mapUrlText.setText(textCanned);
        } else {
            instructs.setText(R.string.edit_instructions_1);
            recipient.setText(getString(R.string.sms_recipient_label) + sendtoName);
            pnEdit.setText(phoneNumber);
            mapUrlText.setText(textCanned);
        }

        // Each new instance starts in send mode.
        smsWasSent = false;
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

        // Getting phone number entered
        editedPn = pnEdit.getText().toString();

        // Validate cellnumber
        if ( ! isValidCellNumber(editedPn)) {
            Toast.makeText(getApplicationContext(), R.string.valid_ph_number_prompt,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        if (smsWasSent == false) {

            // Check for permission
            String permission = Manifest.permission.SEND_SMS;
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {

                    // Both branches request with MY_PERMISSIONS_SEND_SMS, and the answer arrives
                    // in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this,
                            new String[]{permission},
                            Constants.MY_PERMISSIONS_SEND_SMS);
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            new String[]{permission},
                            Constants.MY_PERMISSIONS_SEND_SMS);
                }
            } else {
                prepareSMS();
            }
        } else {
            // A second valid click after sending closes the screen.
            finish();
        }
    }

    private void prepareSMS() {

        // Construct message body including the extra text added by user
        String smsBody = mapUrlText.getText().toString() + "\n" +
                extraMsgEdit.getText().toString();

        // Send SMS and change the button text and init
        Toast.makeText(getApplicationContext(), R.string.sms_sent_msg, Toast.LENGTH_SHORT).show();
        sendSmsBtn.setText(R.string.app_exit_btn_legend);
        sendMultipartSMS(editedPn, smsBody);
        smsWasSent = true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_SEND_SMS: {
                // Proceed only if the permission was granted; an interrupted request gives empty results
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sends at once with the number captured by the click that asked for
                    // permission.
                    prepareSMS();

                } else {
                    // Else disable this feature
                    Context context = getApplicationContext();
                    String msg = "App cannot send SMS";
                    Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                    toast.show();
                }
                // Both outcomes return here, so super is called only for other request codes.
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private Boolean isValidCellNumber(String cellNumber) {
        // matches() requires the whole entered text to fit the PHONE pattern, so extra characters
        // around a number fail.
        Pattern p = Patterns.PHONE;
        Matcher m = p.matcher(cellNumber);
        return m.matches();
    }

    private void sendMultipartSMS(String phoneNumberRx, String smsBody) {
        // Get the default instance of the SmsManager
        SmsManager smsManager = SmsManager.getDefault();

        // Register for SMS delivery and sent notifications
        String SMS_SENT = getString(R.string.intent_sms_sent);
        String SMS_DELIVERED = getString(R.string.intent_sms_delivered);

        // Both use request code 0 and flags 0, but their actions differ, so they stay separate
        // PendingIntents.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(SMS_SENT), 0);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(SMS_DELIVERED), 0);

        //------------- Send multi messages if we have too

        // First divide up the SMS into individual messages
        ArrayList<String> smsBodyParts = smsManager.divideMessage(smsBody);

        // Sent and delivered intents for each body part
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliveredPendingIntents = new ArrayList<PendingIntent>();

        // Pass same sentPI and deilveredPI for all parts -- this is unusual I think...
        for (int i = 0; i < smsBodyParts.size(); i++) {
            sentPendingIntents.add(sentPendingIntent);
            deliveredPendingIntents.add(deliveredPendingIntent);
        }

        //---when the SMS has been sent---
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msg = "";
                // The result code is the one the system sets for the broadcast, and any code not
                // listed returns without a toast.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        msg = getString(R.string.sms_result_ok_msg);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        msg = getString(R.string.sms_err_generic_failure_msg);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        msg = getString(R.string.sms_err_service_currently_unavail);
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        msg = getString(R.string.sms_err_no_pdu_provided_msg);
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        msg = getString(R.string.sms_err_radio_off_msg);
                        break;
                    default:
                        return;
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(SMS_SENT));

        //---when the SMS has been delivered---
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only OK and CANCELED produce a toast, and other codes are ignored.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), R.string.sms_delivered_ok_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), R.string.sms_canceled_not_delivered_msg,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, new IntentFilter(SMS_DELIVERED));

        // A null service-center address makes the platform use the default one.
        smsManager.sendMultipartTextMessage(phoneNumberRx, null, smsBodyParts,
                sentPendingIntents, deliveredPendingIntents);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The shared main menu is reused, and its locationAccuracy item is removed on this screen
        // too.
        menu.removeItem(R.id.locationAccuracy);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
