/*
 * Robolectric tests for Main3Activity, the SMS step opened with name, number and position extras.
 * The screen shows instructions, the recipient, an editable number and a canned text that links to
 * the position. The send button needs SEND_SMS (asked with request code 4) and a valid number. It
 * sends the canned text, a newline and the optional extra message as one multipart SMS, then
 * becomes an exit button. The sent and delivered broadcasts each produce a toast. The
 * ShadowSmsManager records sends instead of making them, and a proxy SMS binder answers 1 for int
 * calls and false or null otherwise.
 */
package fmt.com.findmehere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Main3ActivityTest {

    /**
     * This is the canned text Main3 builds from the location extra 40.5,-74.25: a short lead-in
     * and a maps query link for those coordinates. It is 53 characters long, and every test opens
     * Main3 with that position.
     */
    private static final String CANNED = "I am here: https://maps.google.com/maps?q=40.5,-74.25";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // As in the other activity tests, any media source is accepted as 100 ms long and ready at
        // once, so the click player can be created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The phone's SMS service, which SmsManager.divideMessage asks for the subscription; the
        // platform then divides the text itself.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? new Binder()
                                : method.getReturnType() == int.class ? 1
                                : method.getReturnType() == boolean.class ? false : null));
        // Each test starts with no recorded multipart send, which the assertNull checks below rely
        // on.
        sms().clearLastSentMultipartTextMessageParams();
    }

    /** Opened as Main2Activity.startNextActivity opens it. */
    private Main3Activity open(String name, String number) {
        // The intent carries the same three extras that Main2Activity.startNextActivity puts on
        // it.
        Intent intent = new Intent(app, Main3Activity.class).putExtra("sendtoName", name)
                .putExtra("phone_number", number).putExtra("location", "40.5,-74.25");
        return Robolectric.buildActivity(Main3Activity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The shadow of the default SmsManager keeps the arguments of the last multipart send instead
     * of transmitting it.
     */
    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void composesWithAndWithoutAContact() {
        Main3Activity activity = open("Ann Lee", "5551234567");
        // With a contact, the first instructions are shown, the name gets a prefix and the number
        // field is filled. Without a contact, the second instructions are shown and the field is
        // empty. The canned text is the same in both cases.
        assertEquals(app.getString(R.string.edit_instructions_1), text(activity, R.id.instructions));
        assertEquals("To: Ann Lee", text(activity, R.id.sendName));
        assertEquals("5551234567", text(activity, R.id.pnEditId));
        assertEquals(CANNED, text(activity, R.id.mapUrlId));

        activity = open("", "");
        assertEquals(app.getString(R.string.edit_instructions_2), text(activity, R.id.instructions));
        assertEquals("", text(activity, R.id.pnEditId));
        assertEquals(CANNED, text(activity, R.id.mapUrlId));
    }

    @Test
    public void sendWithPermissionSendsTheTextInPartsThenExits() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Main3Activity activity = open("Ann Lee", "5551234567");
        // This is five copies of a 44-character sentence, 220 characters in all. With the
        // 53-character canned text and the newline, the message is 274 characters, past the 160
        // that fit in one SMS, so it must be divided.
        String extra = "Meet me at the north gate, by the fountain. ".repeat(5);
        ((TextView) activity.findViewById(R.id.extraMsgEditId)).setText(extra);
        activity.findViewById(R.id.sendSmsBtnId).performClick();

        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("5551234567", sent.getDestinationAddress());
        assertTrue(sent.getParts().size() > 1);
        // The parts join back to exactly the canned text, a newline and the extra message, so
        // dividing neither trims nor drops text.
        assertEquals(CANNED + "\n" + extra, String.join("", sent.getParts()));
        // A sent intent is supplied for each part, one for one.
        assertEquals(sent.getParts().size(), sent.getSentIntents().size());
        assertEquals(app.getString(R.string.sms_sent_msg), ShadowToast.getTextOfLatestToast());
        // After a send, the button carries the exit legend, and the second press below finishes
        // the activity.
        assertEquals(app.getString(R.string.app_exit_btn_legend), text(activity, R.id.sendSmsBtnId));

        // This plays the radio's report for a sent part. The ordered broadcast's initial result
        // code is the error, which the activity's receiver reads, and idling the main looper
        // delivers it.
        app.sendOrderedBroadcast(new Intent(app.getString(R.string.intent_sms_sent)), null, null, null,
                SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sms_err_radio_off_msg), ShadowToast.getTextOfLatestToast());
        // A delivery report with RESULT_OK gives the delivered toast.
        app.sendOrderedBroadcast(new Intent(app.getString(R.string.intent_sms_delivered)), null, null, null,
                Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sms_delivered_ok_msg), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.sendSmsBtnId).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsPermissionIsAskedForAndADenialSendsNothing() {
        // Without SEND_SMS and with a number typed by hand, a press only asks for the permission
        // with code 4 and sends nothing yet.
        Main3Activity activity = open("", "");
        ((TextView) activity.findViewById(R.id.pnEditId)).setText("5551234567");
        activity.findViewById(R.id.sendSmsBtnId).performClick();
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Empty arrays send nothing.
        activity.onRequestPermissionsResult(4, new String[0], new int[0]);     // an interrupted request
        assertNull(sms().getLastSentMultipartTextMessageParams());
        // A refusal toasts, sends nothing and leaves the button's send label in place.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("App cannot send SMS", ShadowToast.getTextOfLatestToast());
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertEquals(app.getString(R.string.send_button_text), text(activity, R.id.sendSmsBtnId));

        // A grant delivered to the callback alone sends to the number still in the field. The send
        // runs from the permission result, and the shadow SmsManager does not check the
        // permission.
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("5551234567", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void invalidNumberIsRefusedAndNothingSent() {
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        Main3Activity activity = open("", "");
        // Both an empty number and one with letters are refused with the prompt. Nothing is sent,
        // and the activity stays open.
        for (String number : new String[]{"", "555CALLME"}) {
            ((TextView) activity.findViewById(R.id.pnEditId)).setText(number);
            activity.findViewById(R.id.sendSmsBtnId).performClick();
            assertEquals(app.getString(R.string.valid_ph_number_prompt), ShadowToast.getTextOfLatestToast());
        }
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertFalse(activity.isFinishing());
    }
}
