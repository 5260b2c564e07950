/*
 * Holds the helpers for token bookkeeping and for stopping a running scheduler: updateProTokens,
 * called from the on and off paths of WaverActivity, and the stop dialog that ToggleFunction shows
 * while an alarm is running. Both cast activity to WaverActivity, so it must be one, and
 * updateProTokens reads pro_user and pro_tokens from its menuTokenAds, which must already exist.
 * The work mode is kept in the preferences passed in, under the key workmode, with Sound/Vibrate
 * as default.
 */
package selnozo.com.disturb.waver;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;

import selnozo.com.disturb.R;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.time_scheduler.TimeSchedulerService;

public class WaverFunctions {

    public Activity activity;
    public SharedPreferences prefs;

    public WaverFunctions(Activity activity, SharedPreferences prefs) {

        this.activity = activity;
        this.prefs = prefs;

    }


    // Spends a pro token for pro work modes, or falls back to a free work mode when none are left.
    void updateProTokens(DatabaseReference databaseReference, String uid, int toggleState) {

        String workmode = prefs.getString("workmode", "Sound/Vibrate");
        SharedPreferences.Editor editor = prefs.edit();

        // Pro users are never charged or downgraded.
        if (!((WaverActivity) activity).menuTokenAds.pro_user) {

            // toggleState 0 is the off path, so a token is charged when the mode is switched off.
            if (toggleState == 0) {

                if (((WaverActivity) activity).menuTokenAds.pro_tokens > 0) {

                    // True only when pro_tokens is 2 or more. For example, 3 tokens with
                    // Vibrate/Sound writes 2, while 3 tokens with Sound/Vibrate writes nothing.
                    // Only the database value changes here, not menuTokenAds.pro_tokens.
                    if (((WaverActivity) activity).menuTokenAds.pro_tokens - 1 != 0 && !(((WaverActivity) activity).menuTokenAds.pro_tokens - 1 < 0)) {

                        if (workmode.equals("Vibrate/Sound") || workmode.equals("Vibrate/Silent") || workmode.equals("Silent/Sound")) {

                            databaseReference.child("Users_Profile").child(uid).child("pro_tokens").setValue(((WaverActivity) activity).menuTokenAds.pro_tokens - 1);

                        }

                    } else {

                        // Reached with exactly 1 token: the last token is spent whatever the mode.
                        // Each pro mode is swapped for its reverse (Silent/Sound becomes
                        // Sound/Silent), and 0 is written.
                        if (workmode.contains("Vibrate/Sound")) {

                            editor.putString("workmode", "Sound/Vibrate");

                        } else if (workmode.contains("Vibrate/Silent")) {

                            editor.putString("workmode", "Silent/Vibrate");

                        } else if (workmode.contains("Silent/Sound")) {

                            editor.putString("workmode", "Sound/Silent");
                        }

                        editor.apply();

                        databaseReference.child("Users_Profile").child(uid).child("pro_tokens").setValue(0);

                    }

                }

            } else {

                // On path: nothing is charged, but with 0 tokens a pro mode is swapped for its
                // reverse in preferences; mode_textView is not updated here.
                if (((WaverActivity) activity).menuTokenAds.pro_tokens == 0) {

                    if (workmode.contains("Vibrate/Sound")) {

                        editor.putString("workmode", "Sound/Vibrate");

                    } else if (workmode.contains("Vibrate/Silent")) {

                        editor.putString("workmode", "Silent/Vibrate");

                    } else if (workmode.contains("Silent/Sound")) {

                        editor.putString("workmode", "Sound/Silent");
                    }

                    editor.apply();

                }

            }

        }

    }

    /**
     * Builds a non-cancellable dialog. Both buttons call checkedStatus with 1, which only clears
     * stopDialogShown so the dialog can be shown again later.
     */
    public Dialog onCreateDialog(final String uid) {

        final DatabaseReference databaseReference = FirebaseInitializingClass.getDatabase().getReference();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(R.string.stop_current_waver_scheduler_string)
                .setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        ((WaverActivity) activity).checkedStatus(false, 1);


                    }
                })
                .setPositiveButton(R.string.stop_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Clearing alarm_running_state lets the UserInterfaceStates listener, when
                        // attached, set alarmRunning to false, so the next toggle goes through
                        // ToggleClicks instead of this dialog.
                        databaseReference.child("Users_Preferences").child(uid).child("alarm_running_state").setValue(false);
                        databaseReference.child("Users_Preferences").child(uid).child("toggle_button_state").setValue(false);


                        // The database writes above only change the stored flags; this Stop action
                        // is what reaches the scheduler service itself.
                        Intent intent = new Intent(activity, TimeSchedulerService.class);
                        intent.setAction("Stop");
                        activity.startService(intent);


                        ((WaverActivity) activity).checkedStatus(true, 1);

                        dialog.dismiss();
                        Toast.makeText(activity, "Stopped", Toast.LENGTH_SHORT).show();
                    }
                }).
                setCancelable(false);
        // Create the AlertDialog object and return it
        return builder.create();

    }

}
