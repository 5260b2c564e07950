/*
 * Drives ShakeService with simulated accelerometer readings and checks the ringer mode it sets on
 * AudioManager. Preferences are written before boot, which sends BOOT_COMPLETED, takes the service
 * intent the receiver started, and runs create and onStartCommand on a service built from it. The
 * stored options decide whether the service listens and which ringer mode each shake count sets.
 * reading advances the main looper clock before each event; with the package instrumented,
 * System.currentTimeMillis in the service follows that clock, so the ms arguments are the gaps
 * between shakes that the service measures.
 */
package selnozo.com.disturb.shake;

import static android.media.AudioManager.RINGER_MODE_NORMAL;
import static android.media.AudioManager.RINGER_MODE_SILENT;
import static android.media.AudioManager.RINGER_MODE_VIBRATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

import selnozo.com.disturb.TestHost;

/** The service reads System.currentTimeMillis: instrumenting its package puts that on the host clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "selnozo.com.disturb.shake")
public class ShakeServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ShadowSensorManager sensors;

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        // This shadow is used both to send events and to inspect which listeners are registered.
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    /** After a reboot the receiver starts the service, as the system delivers BOOT_COMPLETED. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestHost.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The intent the receiver started is the one the service gets in onStartCommand, with
        // flags 0 and start id 1.
        Robolectric.buildService(ShakeService.class, started).create().startCommand(0, 1);
    }

    /** One accelerometer reading along z (gravity included), after `ms` of host time. */
    private void reading(long ms, float z) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Sensor accelerometer = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Only z is set, so a reading's magnitude is |z|; the timestamp is a fixed 1, so timing
        // comes from the host clock alone.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, z}).setTimestamp(1).build());
    }

    @Test
    public void countedShakesSetEachCountsModeAndAPauseRestoresSound() {
        // All three counts are allowed at level 10: one shake means vibrate, two mean silent and
        // three mean vibrate.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("isShakeAllowed", true).putFloat("shakeSeekBarLevel", 10)
                .putBoolean("isSingleShakeAllowed", true).putString("SingleShakeMode", "Vibrate")
                .putBoolean("isDoubleShakeAllowed", true).putString("DoubleShakeMode", "Silent")
                .putBoolean("isTripleShakeAllowed", true).putString("TripleShakeMode", "Vibrate")
                .commit();
        // This is the ringer before the sequence, which the pause at the end brings back.
        audio.setRingerMode(RINGER_MODE_NORMAL);
        boot();

        // Threshold: level 10 + 26 = 36 above gravity, i.e. |a| > 45.81.
        reading(0, 45.5f);
        // 45.5 is under the 45.81 threshold, so there is no shake and the ringer is unchanged.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        reading(0, 46.0f);
        // 46.0 is over the threshold, so this is shake one and SingleShakeMode Vibrate applies.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        // Readings above the threshold until one falls below it are the same shake.
        reading(100, 60);
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        // A reading near gravity ends the current shake, so the next high reading is a new one.
        reading(0, 9.8f);
        // The second shake comes 1.4 s later, inside the 2 s window, so DoubleShakeMode Silent
        // applies.
        reading(1400, 60);
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
        reading(0, 9.8f);
        // The third shake comes 1.9 s after the second, so TripleShakeMode Vibrate applies.
        reading(1900, 60);
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        reading(0, 9.8f);

        // A pause longer than 2 s ends the sequence: the next shake restores the ringer.
        reading(2500, 9.8f);
        reading(100, 60);
        // Normal is the ringer set before boot.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        // ...and counting starts again at the first shake.
        reading(0, 9.8f);
        reading(500, 60);
        // This is a single shake again, so SingleShakeMode Vibrate applies.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void aCountWhoseOptionIsOffLeavesTheRingerAndALateShakeDoesNotCount() {
        // Only the double count is allowed and no level is stored; 60 is far above gravity, so
        // every high reading is a shake.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("isShakeAllowed", true)
                .putBoolean("isDoubleShakeAllowed", true).putString("DoubleShakeMode", "Silent")
                .commit();
        audio.setRingerMode(RINGER_MODE_VIBRATE);
        boot();

        reading(0, 60);
        // Single is off, so the first shake leaves the ringer as it was.
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        reading(0, 9.8f);
        // Too late for a second shake: the sequence ends instead.
        reading(2100, 60);
        assertEquals(RINGER_MODE_VIBRATE, audio.getRingerMode());
        reading(100, 60);
        // A shake 100 ms after the late one sets the ringer to normal.
        assertEquals(RINGER_MODE_NORMAL, audio.getRingerMode());
        reading(0, 9.8f);
        reading(100, 60);
        reading(0, 9.8f);
        reading(100, 60);
        // Silent can only come from DoubleShakeMode, the one mode stored.
        assertEquals(RINGER_MODE_SILENT, audio.getRingerMode());
    }

    @Test
    public void withShakingOffTheServiceDoesNotListen() {
        boot();
        // Nothing is stored, so isShakeAllowed is absent and no ShakeService is among the sensor
        // listeners.
        assertFalse(sensors.getListeners().stream().anyMatch(l -> l instanceof ShakeService));
    }
}
