package selnozo.com.disturb.time_scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeSchedulerServiceBroadcastReciever extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {



        // Starting with the stopforeground action reloads state in onStartCommand and ends any
        // sensor-driven window.
        Intent on = new Intent(context, TimeSchedulerService.class);
        on.setAction("selnozo.com.disturb.action.stopforeground");
        context.startService(on);


    }
}
