package selnozo.com.disturb.location_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm set in AutoLocation. Each firing starts the location service again so it runs
 * another check.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startingIntent = new Intent(context,LocationForegroundService.class);
        context.startService(startingIntent);
    }
}
