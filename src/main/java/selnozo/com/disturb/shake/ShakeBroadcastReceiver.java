/*
 * Starts ShakeService with stop set to false for any broadcast it receives; the service then reads
 * isShakeAllowed and either listens for shakes or stops itself.
 */
package selnozo.com.disturb.shake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShakeBroadcastReceiver extends BroadcastReceiver {

    public ShakeBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ShakeService.class);
        serviceIntent.putExtra("stop", false);
        context.startService(serviceIntent);
    }
}
