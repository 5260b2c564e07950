/*
 * Turns phone-state broadcasts into three incoming-call events for subclasses: ringing, answered
 * and ended. onReceive maps the EXTRA_STATE string to a TelephonyManager call-state constant and
 * passes it, with the incoming-number extra, to onCallStateChanged. That method compares the new
 * state with the last one seen to decide which event fires. The static fields carry that state and
 * the number from one broadcast to the next, because Android may deliver each broadcast to a fresh
 * receiver instance. Outgoing-call broadcasts are dropped.
 */
package selnozo.com.disturb.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public abstract class CallBroadcastReceiver extends BroadcastReceiver {

    String callState = "";
    /**
     * Starts at idle, so an idle broadcast that arrives first fires nothing.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean isIncoming;
    private static String savedNumber;
    private static String incomingNumber = "";
    private static String income_no = "";

    protected abstract void onIncomingCallAnswered(Context ctx, String number);

    protected abstract void onIncomingCallReceived(Context ctx, String number);

    protected abstract void onIncomingCallEnded(Context ctx, String number);


    public void onCallStateChanged(final Context context, int state, final String number) {

        // A repeated broadcast of the same state is ignored, so each transition raises at most one
        // event.
        if (lastState == state)
            return;

        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                isIncoming = true;
                savedNumber = number;
                incomingNumber = number;
                // Only the last nine characters of the number are passed on; for 0123456789 that
                // is 123456789.
                onIncomingCallReceived(context, income_no.substring(income_no.length() - 9));
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook is the pickup of an incoming call
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    // Offhook without ringing first clears the incoming flag, so the idle that
                    // follows raises no ended event.
                    isIncoming = false;
                } else {
                    isIncoming = true;
                    onIncomingCallAnswered(context, incomingNumber.substring(incomingNumber.length() - 9));
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if ((lastState == TelephonyManager.CALL_STATE_RINGING) || isIncoming) {
                    onIncomingCallEnded(context, incomingNumber.substring(incomingNumber.length() - 9));
                }

                break;
        }
        // Recorded only after the switch, so the cases above still compare against the previous
        // state.
        lastState = state;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null || intent.getExtras() == null) {
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Outgoing calls are ignored
        } else {
            callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            income_no = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (callState != null) {
                // An unrecognised state string is treated as idle.
                int state = TelephonyManager.CALL_STATE_IDLE;
                if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    state = TelephonyManager.CALL_STATE_IDLE;
                } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                }
                // Exceptions from the state logic or from the subclass callbacks are printed and
                // swallowed, so onReceive still returns normally.
                try {
                    onCallStateChanged(context, state, income_no);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
