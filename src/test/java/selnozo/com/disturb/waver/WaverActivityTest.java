/*
 * Robolectric tests of WaverActivity, the screen that turns the service on and off and picks
 * ringer modes. setUp resets the process and signs in; open sets whether Do Not Disturb policy
 * access is granted before building the activity. drag simulates a swipe on the button, and
 * started searches every recorded service start by action and class. Tests read state through the
 * default SharedPreferences, the activity's fields (initializes, toggleButtonState, alarmRunning,
 * toggleOn) and the database through TestHost.read.
 */
package selnozo.com.disturb.waver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.foregroundclasses.SensorService;
import selnozo.com.disturb.time_scheduler.TimeSchedulerService;

@RunWith(RobolectricTestRunner.class)
public class WaverActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private String uid;

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        uid = TestHost.signIn();
    }

    private WaverActivity open(boolean dndAccess) {
        // Access is set before the activity is built, because opening without it shows the access
        // dialog.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(dndAccess);
        WaverActivity activity = Robolectric.buildActivity(WaverActivity.class).setup().get();
        TestHost.idle();
        return activity;
    }

    /** A finger presses the swipe button, moves dx px and lifts. */
    private static void drag(View button, float dx) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The finger goes down at x 0, then moves and lifts at x dx, all at time 0; a negative
            // dx is a swipe left.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 0 : dx, 0, 0));
        }
        TestHost.idle();
    }

    private boolean started(Class<?> type, String action) {
        // Reads every started service without consuming any, so a check after several actions
        // still finds earlier starts.
        return shadowOf(app).getAllStartedServices().stream()
                .anyMatch(i -> action.equals(i.getAction()) && i.getComponent().getClassName().equals(type.getName()));
    }

    private static void clickItem(WaverActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.mode_switch_recyclerview)).getChildAt(position).performClick();
        TestHost.idle();
    }

    @Test
    public void swipeLeftTurnsOnAndRightTurnsOff() {
        WaverActivity activity = open(true);
        View button = activity.initializes.swipe_btn;
        // A 1000 px swipe left turns the service on.
        drag(button, -1000);
        assertTrue(prefs.getBoolean("ToggleButtonState", false));
        assertTrue(activity.toggleButtonState); // its listener reads Users_Preferences back
        assertEquals(View.VISIBLE, activity.initializes.running_status.getVisibility());
        // Turning on starts SensorService with the startforeground action.
        assertTrue(started(SensorService.class, "selnozo.com.disturb.action.startforeground"));

        // A 1000 px swipe right turns it off and hides the running status.
        drag(button, 1000);
        assertFalse(prefs.getBoolean("ToggleButtonState", true));
        assertFalse(activity.toggleButtonState);
        assertEquals(View.INVISIBLE, activity.initializes.running_status.getVisibility());
    }

    @Test
    public void withoutDndAccessTheDialogShowsAndLeaveClosesTheScreen() {
        // Without access the dialog shows as soon as the screen opens.
        WaverActivity activity = open(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Leave
        TestHost.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modePanelPicksSwitchModeAndProSwitchModesNeedTokens() {
        // The stored work mode is shown on opening, and pro_tokens 0 leaves no tokens to spend.
        prefs.edit().putString("workmode", "Vibrate").commit();
        FirebaseDatabase.getInstance().getReference("Users_Profile").child(uid).child("pro_tokens").setValue(0);
        WaverActivity activity = open(true);
        assertEquals("Vibrate", activity.initializes.mode_textView.getText().toString());

        // Opens the mode panel.
        activity.initializes.main_floating_mode_select.performClick();
        TestHost.idle();
        clickItem(activity, 1); // Switch Mode
        // The default is 1, so this proves profile_mode was written as 2.
        assertEquals(2, prefs.getInt("profile_mode", 1));
        // Choosing Switch Mode shows the Sound/Vibrate pair.
        assertEquals("Sound/Vibrate", activity.initializes.mode_textView.getText().toString());
        // A second click closes the mode panel before the switch panel opens.
        activity.initializes.main_floating_mode_select.performClick();

        activity.initializes.main_floating_switch_select.performClick();
        TestHost.idle();
        // Vibrate/Silent needs tokens, so with 0 a dialog shows and workmode keeps Sound/Vibrate.
        clickItem(activity, 4); // Vibrate/Silent: out of tokens
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sound/Vibrate", prefs.getString("workmode", ""));
        clickItem(activity, 2); // Sound/Silent is free
        assertEquals("Sound/Silent", activity.initializes.mode_textView.getText().toString());
    }

    @Test
    public void runningScheduleAsksToStopItInsteadOfTurningOn() {
        // A schedule is marked as running before the screen opens.
        FirebaseDatabase.getInstance().getReference("Users_Preferences").child(uid).child("alarm_running_state").setValue(true);
        WaverActivity activity = open(true);
        drag(activity.initializes.swipe_btn, -1000);
        // The swipe does not turn the service on; it brings up a dialog instead.
        assertFalse(prefs.getBoolean("ToggleButtonState", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Stop
        TestHost.idle();
        assertFalse(activity.alarmRunning);
        // Choosing Stop clears alarmRunning and sends TimeSchedulerService the "Stop" action.
        assertTrue(started(TimeSchedulerService.class, "Stop"));
    }

    @Test
    public void signedOutScreenOffersSignInAndUpLeaves() {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        WaverActivity activity = open(false);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sign In To Continue", snackbar.getText().toString());
        TestHost.signIn(); // through the snackbar's Sign In, back on this screen
        // Once signed in, the Up button closes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedScreenLeavesNoListenerNorReceiver() {
        // Access is granted so the screen opens without the access dialog.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        ActivityController<WaverActivity> screen = Robolectric.buildActivity(WaverActivity.class).setup();
        TestHost.idle();
        WaverActivity activity = screen.get();
        activity.invalidateOptionsMenu(); // the menu is prepared again
        drag(activity.initializes.swipe_btn, -1000);
        // Runs the screen through a full stop and restart cycle and then destroys it.
        screen.pause().stop().restart().start().resume().pause().stop().destroy();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // Both records are cleared after destroy, so a listener still registered that wrote back
        // would make the checks below fail.
        db.child("Users_Preferences").child(uid).setValue(null);
        db.child("Users_Profile").child(uid).setValue(null);
        // This broadcast reaches only receivers still registered; toggleOn staying true shows none
        // of the screen's did.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(SensorService.RECIEVER_RESULT));
        TestHost.idle();
        assertTrue(activity.toggleOn);
        assertNull(TestHost.read(db.child("Users_Preferences").child(uid)).getValue());
        assertNull(TestHost.read(db.child("Users_Profile").child(uid)).getValue());
    }
}
