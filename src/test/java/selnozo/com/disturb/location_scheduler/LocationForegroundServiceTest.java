/*
 * Tests LocationForegroundService, which sets the ringer from the stored places of the signed-in
 * user when a GPS fix falls within 15 m of one of them. fix() feeds one location at longitude -0.1
 * and checks the resulting ringer. The first test covers a miss with its 30-second recheck alarm,
 * a hit, and the deletion of the place that fired. The second checks that repeated starts share
 * one database listener and that destroying the service removes it.
 */
package selnozo.com.disturb.location_scheduler;

import static android.media.AudioManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.location.*;
import android.media.AudioManager;

import com.google.firebase.database.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager;

import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.gettersetter.Users_Location_Scheduler;

@RunWith(RobolectricTestRunner.class)
public class LocationForegroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    /**
     * One degree of latitude is about 111 km, so 0.0001° is about 11 m.
     */
    private void fix(double latitude, int ringer) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-0.1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        TestHost.idle();
        assertEquals(ringer, audio.getRingerMode());
    }

    @Test
    public void aFixWithin15mOfAPlaceSetsItsModeOnceForAOneTimePlace() throws Exception {
        TestHost.startProcess();
        // Location permissions must be granted before the service starts, or it gets no updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DatabaseReference places = FirebaseDatabase.getInstance().getReference().child("Users_Location_Scheduler").child(TestHost.signIn());
        // "k" is the place that is expected to be deleted after it fires. "j" stays in the
        // database.
        places.child("k").setValue(new Users_Location_Scheduler("k", "Office", "HQ", 51.5, -0.1, "Vibrate", false));
        places.child("j").setValue(new Users_Location_Scheduler("j", "Home", "Home", 52, -0.1, "Silent", true));
        Robolectric.buildService(LocationForegroundService.class).create().startCommand(0, 1);
        TestHost.idle();
        // Taken before the first fix, so the alarm check allows 5 s of slack.
        long now = System.currentTimeMillis();
        // 0.0002° north of the Office is about 22 m away, outside 15 m, so the ringer stays
        // normal.
        fix(51.5002, RINGER_MODE_NORMAL); // 22 m away
        ShadowAlarmManager.ScheduledAlarm recheck = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(now + 30_000, recheck.triggerAtTime, 5_000);
        // Firing the alarm's PendingIntent must start the service again, as the next assertion
        // checks.
        recheck.operation.send();
        TestHost.idle();
        assertTrue(shadowOf(app).getAllStartedServices().toString().contains("LocationForegroundService"));
        // 0.0001° is about 11 m, inside 15 m, so the Office's Vibrate mode is applied.
        fix(51.5001, RINGER_MODE_VIBRATE); // 11 m away
        assertFalse(TestHost.read(places.child("k")).exists());
        audio.setRingerMode(RINGER_MODE_NORMAL);
        // About 12 m away, which would be inside the range, but the one-time place was deleted, so
        // nothing changes.
        fix(51.50011, RINGER_MODE_NORMAL); // the one-time place is gone
    }

    @Test
    public void startsKeepOnePlacesListenerAndItEndsWithTheService() throws Exception {
        TestHost.startProcess();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DatabaseReference places = FirebaseDatabase.getInstance().getReference().child("Users_Location_Scheduler").child(TestHost.signIn());
        places.child("j").setValue(new Users_Location_Scheduler("j", "Home", "Home", 52, -0.1, "Silent", true));
        org.robolectric.android.controller.ServiceController<LocationForegroundService> service =
                Robolectric.buildService(LocationForegroundService.class).create().startCommand(0, 1).startCommand(0, 2);
        TestHost.idle();
        // Destroying the service must remove the listener, so the place added afterwards is never
        // seen.
        service.destroy();
        places.child("k").setValue(new Users_Location_Scheduler("k", "Office", "HQ", 51.5, -0.1, "Vibrate", true));
        TestHost.idle();
        assertEquals("[Home]", service.get().locationNames.toString()); // the later change reaches no listener
    }
}
