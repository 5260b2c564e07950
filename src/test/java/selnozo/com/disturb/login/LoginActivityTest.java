/*
 * Robolectric tests of the login screen's Google and Facebook sign-in paths, online and offline.
 * Each test opens LoginActivity with open, clicks a sign-in button, and then answer delivers the
 * other app's reply into the activity and idles TestHost so the queued sign-in work finishes. The
 * assertions check the Firebase current user, the two flags under Users_Preferences/<uid> read
 * through flag, the screen the activity started next, and whether it is finishing. setUp runs
 * TestHost.startProcess before every test.
 */
package selnozo.com.disturb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.otherclasses.SplashScreen;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
    }

    private static LoginActivity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so its buttons exist and
        // can be clicked; the intent's extras, such as back_to_activity, are what the screen reads
        // on creation.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The other app's screen the login screen started (null if none) answers; returns its intent. */
    private static Intent answer(Activity activity, boolean facebook, int resultCode, Intent data) {
        // A click that started nothing for result, such as one made while offline, leaves this
        // null, and the caller gets null back.
        ShadowActivity.IntentForResult pending = shadowOf(activity).getNextStartedActivityForResult();
        if (pending == null) {
            return null;
        }
        // startActivityForResult is also recorded in the plain started-activity queue; popping it
        // here means later getNextStartedActivity calls see only what the screen starts after the
        // answer.
        shadowOf(activity).getNextStartedActivity();
        // A Facebook reply is built by TestHost from the launch intent itself; for Google the
        // caller's data is delivered as given.
        Intent result = facebook ? TestHost.facebookAnswer(pending.intent) : data;
        shadowOf(activity).receiveResult(pending.intent, resultCode, result);
        // Without idling, the sign-in callbacks and database writes queued by the result would not
        // have run when the assertions read them.
        TestHost.idle();
        return pending.intent;
    }

    private static Object flag(String uid, String name) {
        // The read is synchronous through TestHost.read and gives null when the node does not
        // exist.
        return TestHost.read(FirebaseDatabase.getInstance().getReference("Users_Preferences").child(uid).child(name)).getValue();
    }

    private static void assertSignedInWithFlagsReset() {
        // getCurrentUser is null when sign-in failed, so this line throws and fails the test in
        // that case too.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(false, flag(uid, "toggle_button_state"));
        assertEquals(false, flag(uid, "alarm_running_state"));
    }

    @Test
    public void googleSignInResetsFlagsAndReturnsThroughSplash() {
        LoginActivity activity = open(new Intent());
        activity.findViewById(R.id.google_login_button).performClick();
        answer(activity, false, Activity.RESULT_OK, TestHost.googleAnswer());

        assertSignedInWithFlagsReset();
        // Without back_to_activity, a successful sign-in goes on to SplashScreen and closes the
        // login screen.
        assertEquals(SplashScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookSignInFromSnackbarOnlyFinishes() {
        // With back_to_activity set, a successful sign-in starts nothing and only finishes, as
        // asserted below.
        LoginActivity activity = open(new Intent().putExtra("back_to_activity", true));
        activity.findViewById(R.id.facebook_custom_login_button).performClick();
        Intent facebookScreen = answer(activity, true, Activity.RESULT_OK, null);

        assertEquals("com.facebook.FacebookActivity", facebookScreen.getComponent().getClassName());
        assertSignedInWithFlagsReset();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledOrRefusedGoogleAnswerLeavesUserSignedOut() {
        LoginActivity activity = open(new Intent());
        activity.findViewById(R.id.google_login_button).performClick();
        // The cancel reply is built from the peeked launch; peeking leaves that launch queued so
        // answer can still take it.
        answer(activity, false, Activity.RESULT_CANCELED, TestHost.cancelAnswer(
                shadowOf(activity).peekNextStartedActivityForResult().intent));
        // After the cancel, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The second argument of GoogleSignInAccount.create is the ID token, left null here; the
        // expiry is set far ahead so that only the missing token can make the sign-in fail.
        Intent noIdToken = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.create(
                "id1", null, "me@example.com", "Me", null, 9_999_999_999L, "obf", Collections.emptySet()));
        activity.findViewById(R.id.google_login_button).performClick();
        answer(activity, false, Activity.RESULT_OK, noIdToken);

        assertEquals("Server Error, Try again", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineNeitherButtonSignsIn() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the screen's connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity activity = open(new Intent());
        String message = context.getString(R.string.internet_message_string);

        activity.findViewById(R.id.google_login_button).performClick();
        // A null return proves the Google click launched nothing for result.
        assertNull(answer(activity, false, Activity.RESULT_OK, TestHost.googleAnswer()));
        assertEquals(message, messageOf(ShadowDialog.getLatestDialog()));

        // Resetting makes the next getLatestDialog return only a dialog shown by the Facebook
        // click.
        ShadowDialog.reset();
        activity.findViewById(R.id.facebook_custom_login_button).performClick();
        answer(activity, true, Activity.RESULT_OK, null);
        assertEquals(message, messageOf(ShadowDialog.getLatestDialog()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static CharSequence messageOf(Dialog dialog) {
        // The dialog must be showing before its message is read; android.R.id.message is the text
        // view of a standard AlertDialog.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
