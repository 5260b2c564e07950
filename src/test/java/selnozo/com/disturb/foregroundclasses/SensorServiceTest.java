/*
 * Tests SensorService, which sets the ringer from proximity readings according to the "workmode"
 * preference and stops from its notification. start() stores the switched-on state and mode, then
 * starts the service in the foreground. ringerAfterReading sends one proximity event and reports
 * the ringer it leaves. stopMe fakes the foreground task and redelivers the intent of the
 * notification's "Stop Me" action. The second test checks that pro tokens are spent only for some
 * modes when the app is not in front.
 */
package selnozo.com.disturb.foregroundclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Collections;

import selnozo.com.disturb.TestHost;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        TestHost.signIn();
    }

    /** The waver is switched on with mode, as WaverActivity leaves it, and the service is started. */
    private ServiceController<SensorService> start(String mode) {
        // commit writes synchronously, so the service reads the new values as soon as it starts.
        prefs.edit().putBoolean("ToggleButtonState", true).putString("workmode", mode).commit();
        ServiceController<SensorService> service = Robolectric.buildService(SensorService.class,
                new Intent(app, SensorService.class).setAction(Constants.ACTION.STARTFOREGROUND_ACTION)).create().startCommand(0, 1);
        TestHost.idle();
        return service;
    }

    private int ringerAfterReading(float cm) {
        // The proximity sensor is the one startProcess added with range 5: 0 reads as near and 5
        // as far.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] {cm}).build());
        return audio.getRingerMode();
    }

    /** Taps "Stop Me" on the service's notification while packageName's screen is in front (null: no task is listed). */
    private void stopMe(ServiceController<SensorService> service, String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = packageName == null ? null : new ComponentName(packageName, "Main");
        // A null package lists no task at all, which is different from listing a task with no top
        // activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(packageName == null ? Collections.emptyList() : Collections.singletonList(task));
        Notification.Action action = shadowOf(service.get()).getLastForegroundNotification().actions[0];
        assertEquals("Stop Me", action.title.toString());
        // The action's PendingIntent is redelivered to the same service as start id 2, which is
        // how a tap reaches it.
        service.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 2);
        TestHost.idle();
    }

    @Test
    public void nearGivesTheModesSecondRingerAndFarItsFirst() {
        // mode, then the ringer near and far: 0 silent, 1 vibrate, 2 normal
        String[] table = {"Sound/Vibrate 1 2", "Sound/Silent 0 2", "Vibrate/Sound 2 1", "Vibrate/Silent 0 1",
                "Silent/Vibrate 1 0", "Silent/Sound 2 0", "Sound 2 2", "Vibrate 1 1", "Silent 0 0"};
        ServiceController<SensorService> service = start("Sound");
        for (String row : table) {
            String[] cells = row.split(" ");
            prefs.edit().putString("workmode", cells[0]).commit();
            // The ringer is first set to a value other than the expected near result (0 when 2 is
            // expected, otherwise 2), so the check cannot pass on an untouched ringer.
            audio.setRingerMode(cells[1].equals("2") ? 0 : 2);
            assertEquals(row, cells[1], "" + ringerAfterReading(0f));
            assertEquals(row, cells[2], "" + ringerAfterReading(5f));
        }
        prefs.edit().putString("workmode", "Silent/Sound").commit();
        ringerAfterReading(0f);
        // The notification title follows the mode in force at the latest reading.
        assertEquals("Waver - Silent/Sound", shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void stopMeEndsTheWaverAndSpendsATokenOnlyForProModesWithTheAppAway() {
        ServiceController<SensorService> service = start("Vibrate/Silent");
        assertEquals(0, ringerAfterReading(0f));
        stopMe(service, "com.android.launcher");
        // Stopping puts the ringer back to normal (2), even though the service had left it silent.
        assertEquals(2, audio.getRingerMode());
        assertFalse(prefs.getBoolean("ToggleButtonState", true));
        assertFalse(shadowOf(sensors).hasListener(service.get()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A token is spent here: a pro mode stopped while another app's screen is in front. Each
        // start builds a new service, and the count carries over from one instance to the next
        // only through the database.
        assertEquals(9, service.get().proTokens); // its profile listener reads the database back

        service = start("Sound/Vibrate");
        stopMe(service, "com.android.launcher");
        // "Sound/Vibrate" spends nothing, so the count stays at 9.
        assertEquals(9, service.get().proTokens);

        service = start("Vibrate/Silent");
        stopMe(service, app.getPackageName()); // in front: the screen is told instead
        // With the app's own screen in front nothing is spent either.
        assertEquals(9, service.get().proTokens);

        service = start("Vibrate/Silent");
        stopMe(service, null); // the app's task was removed
        // An empty task list counts as the app being away, so a second token is spent and the
        // count drops to 8.
        assertEquals(8, service.get().proTokens);
    }
}
