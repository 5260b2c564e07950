/*
 * Drives CallBroadcastReceiver through ringing, off-hook and idle phone-state broadcasts for one
 * incoming number, and checks the ringer mode and vibrator afterwards. Each test first stores a
 * per-number entry, or none, under the signed-in uid. phone() then broadcasts a state and runs
 * every CallService the receiver started, one after another, until none are left. The assertions
 * pin what a ring does in each ringer mode and what the end of the call restores.
 */
package selnozo.com.disturb.call;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.gettersetter.Contacts_Settings;
import selnozo.com.disturb.gettersetter.Priority_Settings;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AudioManager audio;
    private ShadowVibrator vibrator;
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        uid = TestHost.signIn();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // ShadowVibrator records the last pattern given and whether the vibrator is still running.
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        phone(EXTRA_STATE_IDLE); // CallBroadcastReceiver's last state is static, shared by the tests
    }

    @Test
    public void setContactVibratesItsPatternOnVibrateAndTheRingerStaysVibrate() {
        // The key is the last nine digits of +15552013344: 15552013344 becomes 552013344.
        // CustomContactsActivityTest builds the same key through the settings screen.
        FirebaseDatabase.getInstance().getReference("Contacts_Settings/" + uid + "/552013344")
                .setValue(new Contacts_Settings("+1 555-201-3344", "Ben", "", "2", "", "strong", 8));
        audio.setRingerMode(RINGER_MODE_VIBRATE);
        phone(EXTRA_STATE_RINGING);
        assertArrayEquals(new long[]{0, 1500, 600, 1500, 600}, vibrator.getPattern());
        phone(EXTRA_STATE_OFFHOOK);
        // Answering the call stops the vibration started by the ring.
        assertFalse(vibrator.isVibrating());
        phone(EXTRA_STATE_IDLE);
        // The ringer was already on vibrate, so ending the call leaves it as it was.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void priorityContactVibratesInSilentModeAndEndingRestoresSilent() {
        FirebaseDatabase.getInstance().getReference("Priority_Settings/" + uid + "/552013344")
                .setValue(new Priority_Settings("Ben", "+1 555-201-3344"));
        audio.setRingerMode(RINGER_MODE_SILENT);
        phone(EXTRA_STATE_RINGING);
        // For a priority number, silent is switched to vibrate for the duration of the ring.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertArrayEquals(new long[]{0, 1000, 700, 1000, 700, 1000, 700, 1000}, vibrator.getPattern());
        phone(EXTRA_STATE_IDLE);
        assertFalse(vibrator.isVibrating());
        // The mode before the ring must be remembered across separate broadcasts for idle to bring
        // silent back.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void unknownNumberLeavesRingerAndVibratorAlone() {
        audio.setRingerMode(RINGER_MODE_NORMAL);
        // Nothing is stored for this uid, so the number matches no contact or priority entry.
        phone(EXTRA_STATE_RINGING);
        assertFalse(vibrator.isVibrating());
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        phone(EXTRA_STATE_IDLE);
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    /** The phone reports a call from +15552013344; the host runs the services the receiver starts. */
    private void phone(String state) {
        // "incoming_number" is the key TelephonyManager uses for the caller's number in this
        // broadcast.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", "+15552013344"));
        // Idling first lets the receiver finish, including its database reads, before the started
        // services are collected.
        TestHost.idle();
        Intent started;
        // Robolectric only records startService, so each recorded start is run by hand. A service
        // started during a pass is picked up by a later pass of the loop, which ends when no
        // recorded start remains.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(CallService.class, started).create().startCommand(0, 1);
            TestHost.idle();
        }
    }
}
