/*
 * Starts TimeSchedulerService with the stop-foreground action on every broadcast it receives; that
 * action clears the running flag and unregisters the proximity sensor.
 */
package selnozo.com.disturb.time_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selnozo.com.disturb.foregroundclasses.Constants;

public class TimeSchedulerServiceBroadcastReciever extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {



        Intent serviceIntent = new Intent(context, TimeSchedulerService.class);
        serviceIntent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        context.startService(serviceIntent);


    }
}
