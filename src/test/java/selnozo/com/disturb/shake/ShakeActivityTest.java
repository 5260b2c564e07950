/*
 * Robolectric tests of the shake settings screen. Each test resets the process through
 * TestHost.startProcess, opens ShakeActivity, and clicks its checkboxes and save button through
 * helpers that call TestHost.idle after every action. It then checks the default SharedPreferences
 * and the ShakeService start intents recorded on the shadow application. A save takes effect only
 * when signed in; signed out, it shows a snackbar and writes nothing. shakeServiceStart consumes
 * the started-service queue as it searches, so each call sees only starts that an earlier call has
 * not already taken.
 */
package selnozo.com.disturb.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same default preferences the screen reads and writes, so a test can seed
     * values before opening it and check them after saving.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
    }

    private ShakeActivity open() {
        // setup runs create, start and resume, and the idle that follows runs before any view is
        // read.
        ShakeActivity activity = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        TestHost.idle();
        return activity;
    }

    private static void click(ShakeActivity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /** The next start of ShakeService (other SDKs start their own services). */
    private Intent shakeServiceStart() {
        // Pops intents until one names ShakeService or the queue is empty, in which case it
        // returns null; intents without a component are skipped too. For a queue holding another
        // service's start and then ShakeService's, the second is returned and both are gone.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(ShakeService.class.getName())));
        return intent;
    }

    private static boolean checked(ShakeActivity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void saveStoresTheOptionsStartsTheServiceAndTheScreenRestoresThem() {
        TestHost.signIn();
        ShakeActivity activity = open();
        click(activity, R.id.shake_cb);
        click(activity, R.id.single_shake_cb);
        click(activity, R.id.triple_shake_cb);
        ((Spinner) activity.findViewById(R.id.triple_shake_spinner)).setSelection(1);
        // Position 1 of the triple spinner is the "Vibrate" entry, as the saved TripleShakeMode
        // below shows.
        TestHost.idle();
        click(activity, R.id.shake_save_btn);

        // Each default is the opposite of the expected value, so an assertion fails if its key was
        // never written; double was never clicked, so it is stored as off.
        assertTrue(prefs.getBoolean("isShakeAllowed", false));
        assertTrue(prefs.getBoolean("isSingleShakeAllowed", false));
        assertFalse(prefs.getBoolean("isDoubleShakeAllowed", true));
        assertTrue(prefs.getBoolean("isTripleShakeAllowed", false));
        assertEquals("Sound", prefs.getString("SingleShakeMode", null));
        assertEquals("Vibrate", prefs.getString("TripleShakeMode", null));
        // The level the bar shows is the level saved.
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.shake_level_seekbar)).getProgress());
        // The delta is 0, so the saved level must be exactly 20.
        assertEquals(20f, prefs.getFloat("shakeSeekBarLevel", -1), 0);
        // With a default of true this passes only if the start carried stop=false, so the service
        // was started rather than stopped.
        assertFalse(shakeServiceStart().getBooleanExtra("stop", true));
        assertTrue(activity.isFinishing());

        // A fresh activity built from the saved preferences, so the checks below show that the
        // screen restores what was saved.
        ShakeActivity again = open();
        assertTrue(checked(again, R.id.shake_cb));
        assertTrue(checked(again, R.id.single_shake_cb));
        assertFalse(checked(again, R.id.double_shake_cb));
        assertTrue(checked(again, R.id.triple_shake_cb));
        assertEquals("Vibrate", ((Spinner) again.findViewById(R.id.triple_shake_spinner)).getSelectedItem());

        // Switching shaking off stops the service and stores every count as off.
        click(again, R.id.shake_cb);
        click(again, R.id.shake_save_btn);
        // The default is false this time, so the assertion needs an explicit stop=true extra.
        assertTrue(shakeServiceStart().getBooleanExtra("stop", false));
        assertFalse(prefs.getBoolean("isShakeAllowed", true));
        assertFalse(prefs.getBoolean("isSingleShakeAllowed", true));
        assertFalse(prefs.getBoolean("isTripleShakeAllowed", true));
    }

    @Test
    public void optionsOffAtLoadKeepTheirModesAndLevelAndTheMasterSwitchedBackOnKeepsTheBoxes() {
        // These are seeded before opening while every box is still unchecked, so the screen loads
        // a mode and a level for counts that start off.
        prefs.edit().putFloat("shakeSeekBarLevel", 35).putString("DoubleShakeMode", "Silent")
                .putString("TripleShakeMode", "Sound").commit();
        TestHost.signIn();
        ShakeActivity activity = open();
        click(activity, R.id.shake_cb);
        click(activity, R.id.double_shake_cb);
        // Checking the double box brings up the stored "Silent" in its spinner.
        assertEquals("Silent", ((Spinner) activity.findViewById(R.id.double_shake_spinner)).getSelectedItem());
        // The master goes off and on again; the double box must survive this, since it is saved as
        // allowed below.
        click(activity, R.id.shake_cb);
        click(activity, R.id.shake_cb);
        click(activity, R.id.shake_save_btn);

        assertTrue(prefs.getBoolean("isDoubleShakeAllowed", false));
        assertFalse(shakeServiceStart().getBooleanExtra("stop", true));
        assertEquals("Silent", prefs.getString("DoubleShakeMode", null));
        assertEquals("Sound", prefs.getString("TripleShakeMode", null));
        // The seeded level 35 survives because the seek bar was never touched.
        assertEquals(35f, prefs.getFloat("shakeSeekBarLevel", -1), 0);
    }

    @Test
    public void signedOutSaveAsksForSignInAndSavesNothing() {
        // There is no signIn here, so the user is signed out.
        ShakeActivity activity = open();
        click(activity, R.id.shake_cb);
        click(activity, R.id.single_shake_cb);
        click(activity, R.id.shake_save_btn);

        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sign In To Continue", snackbar.getText().toString());
        // contains is used rather than a default, so the check proves nothing at all was written.
        assertFalse(prefs.contains("isShakeAllowed"));
        // null means the queue held no ShakeService start.
        assertNull(shakeServiceStart());
        assertFalse(activity.isFinishing());
    }
}
