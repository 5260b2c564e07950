package selnozo.com.disturb.location_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

/**
 * Fired by the alarm set in AutoLocation. Each firing starts the location service again so it runs
 * another check.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startingIntent = new Intent(context,LocationForegroundService.class);
        // From Android 8 an app in the background may start only a service that goes foreground.
        ContextCompat.startForegroundService(context, startingIntent);
    }
}
