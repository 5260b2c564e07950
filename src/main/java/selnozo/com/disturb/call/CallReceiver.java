/*
 * Forwards the call events to CallService as intents. Ringing sends the start action with the
 * trimmed number in the "number" extra. Answered and ended both send the stop action, which makes
 * CallService restore the ringer and stop.
 */
package selnozo.com.disturb.call;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import selnozo.com.disturb.foregroundclasses.Constants;

public class CallReceiver extends CallBroadcastReceiver {

    @Override
    protected void onIncomingCallAnswered(Context ctx, String number) {
        // The stop action reaches CallService's restore path: the vibration ends and the saved
        // ringer mode is put back.
        Intent intent = new Intent(ctx, CallService.class);
        intent.setAction(Constants.ACTION.STOP_CALL_SERVICE);
        ctx.startService(intent);
    }

    @Override
    protected void onIncomingCallReceived(Context ctx, String number) {
        Intent intent = new Intent(ctx, CallService.class);
        intent.setAction(Constants.ACTION.START_CALL_SERVICE);
        intent.putExtra("number", number);
        // From Android O the service must be started as a foreground service; CallService calls
        // startForeground on that path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx.startForegroundService(intent);
        } else
            ctx.startService(intent);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number) {

        Intent intent = new Intent(ctx, CallService.class);
        intent.setAction(Constants.ACTION.STOP_CALL_SERVICE);
        ctx.startService(intent);
    }

}
