/*
 * Runs TimeSchedulerService against the database TestHost provides. startOnTwoSchedules writes two
 * schedule records and a queue record for the signed-in user, then starts the service. alarm takes
 * the next AlarmManager alarm, checks its time to within 5 s and its action, and delivers its
 * saved intent to the same service controller. proximity sends one proximity reading and checks
 * the resulting ringer mode, and queue renders top_alarm and total_alarms as one string. Every
 * expected alarm time is an offset from now, which is taken once when the test instance is built.
 */
package selnozo.com.disturb.time_scheduler;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.hardware.*;
import android.media.AudioManager;

import com.google.firebase.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.gettersetter.*;

@RunWith(RobolectricTestRunner.class)
public class TimeSchedulerServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * There is one controller, so every delivered intent reaches the same service instance.
     */
    private final ServiceController<TimeSchedulerService> service = Robolectric.buildService(TimeSchedulerService.class);
    private DatabaseReference queue;

    private void deliver(Intent intent) {
        service.withIntent(intent).startCommand(0, 1);
        TestHost.idle();
    }

    /** Fires the next alarm, which must come at time with action. */
    private void alarm(long time, String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The 5 s tolerance covers the time between taking now and the service scheduling the
        // alarm.
        assertEquals(time, alarm.triggerAtTime, 5_000);
        assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
        deliver(shadowOf(alarm.operation).getSavedIntent());
    }

    private void proximity(float distance, int ringer) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY), new float[]{distance}).build());
        assertEquals(ringer, audio.getRingerMode());
    }

    private String queue() {
        return TestHost.read(queue.child("top_alarm")).getValue() + " " + TestHost.read(queue.child("total_alarms")).getValue();
    }

    private final long now = System.currentTimeMillis();
    private DatabaseReference db, specifics;
    private String uid;

    /** Schedules a (a minute from now) and b (three minutes), and the service started on them. */
    private void startOnTwoSchedules() throws Exception {
        TestHost.startProcess();
        uid = TestHost.signIn();
        db = FirebaseDatabase.getInstance().getReference();
        specifics = db.child("Users_Scheduler_Specifics").child(uid);
        // a runs from one to two minutes ahead with modes "Sound/Vibrate" and "Silent"; b runs
        // from three to four minutes ahead.
        specifics.child("a").setValue(new Users_Scheduler_Specifics("a", "b", now + 60_000, now + 120_000, "Sound/Vibrate", "Silent"));
        specifics.child("b").setValue(new Users_Scheduler_Specifics("b", "", now + 180_000, now + 240_000, "Vibrate", "Sound"));
        queue = db.child("Users_Scheduler_Service").child(uid);
        queue.setValue(new Users_Scheduler_Service(0, 2, "a"));
        // The service is first started with this action, on a queue that begins at a.
        deliver(new Intent(app, TimeSchedulerService.class).setAction("selnozo.com.disturb.action.stopforeground"));
    }

    @Test
    public void startAndEndRunTheTopScheduleThenTheNext() throws Exception {
        startOnTwoSchedules();
        alarm(now + 60_000, "Start");
        assertEquals(true, TestHost.read(db.child("Users_Preferences").child(uid).child("alarm_running_state")).getValue());
        // During a's run, a near reading (0) gives vibrate and a far one (5) gives normal.
        proximity(0, RINGER_MODE_VIBRATE);
        proximity(5, RINGER_MODE_NORMAL);

        alarm(now + 120_000, "End");
        // At a's end the ringer is silent, matching a's last mode.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(TestHost.read(specifics.child("a")).exists());
        // After a ends, the queue tops at b with one schedule left.
        assertEquals("b 1", queue());
        // Delivering the starts the service made lets it run again and schedule b's alarms;
        // intents without a component are skipped.
        for (Intent started : shadowOf(service.get()).getAllStartedServices()) {
            if (started.getComponent() != null) deliver(started); // the service's own restart
        }
        alarm(now + 180_000, "Start");
        alarm(now + 240_000, "End");
        // b's end mode is "Sound", so the ringer is normal.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        // Once both schedules have run, the top is empty and the total is zero.
        assertEquals(" 0", queue());
    }

    @Test
    public void cancelAllClearsTheQueue() throws Exception {
        startOnTwoSchedules();
        // Cancelling empties the queue and removes every schedule record for the user.
        deliver(new Intent(app, TimeSchedulerService.class).setAction("selnozo.com.disturb.action.cancelschedules"));
        assertEquals(" 0", queue());
        assertFalse(TestHost.read(specifics).exists());
    }
}
