/*
 * Robolectric tests of where SplashScreen sends the user. A first start with no first_run
 * preference goes to WelcomeScreen, whose buttons lead to LoginActivity or back to the splash with
 * a "skip" action. A later start opens TryActivity when signed out or TryMainActivity when signed
 * in, and forwards the push "action" extra only for a push_action launch. The splash helper always
 * attaches action=reward, so each test can check whether the extra was forwarded.
 */
package selnozo.com.disturb.otherclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.login.LoginActivity;
import selnozo.com.disturb.main_menu_screen.TryActivity;
import selnozo.com.disturb.main_menu_screen.TryMainActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
    }

    /** Starts the splash with the given action, lets its animation end and gives what it opened. */
    private static Intent splash(String action) {
        // The extra is attached for every action, so a missing extra on the started menu shows the
        // splash dropped it.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).setAction(action)
                .putExtra("action", "reward");
        Activity activity = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        // Idling lets the splash's pending animation callback run; it is this callback that starts
        // the next screen.
        TestHost.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensWelcome() {
        // Fresh preferences count as a first start, so the welcome screen opens.
        assertEquals(WelcomeScreen.class.getName(), splash(Intent.ACTION_MAIN).getComponent().getClassName());
    }

    @Test
    public void welcomeLeadsToSignInOrSkipsStraightToMenu() {
        Activity welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.welcome_sign_in_button).performClick();
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // Sign-in from the welcome screen is not a return trip, so after login the app continues
        // through the splash rather than just finishing.
        assertFalse(signIn.getBooleanExtra("back_to_activity", false));

        welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        welcome.findViewById(R.id.welcome_skip_button).performClick();
        Intent skip = shadowOf(welcome).getNextStartedActivity();
        // Skip relaunches the splash with action "skip". With that action the splash opens
        // TryActivity during setup, with no idle needed.
        assertEquals("skip", skip.getAction());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, skip).setup().get();
        assertEquals(TryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOpensMenuByUserAndForwardsOnlyPushAction() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("first_run", "second").commit();
        Intent menu = splash(Intent.ACTION_MAIN);
        assertEquals(TryActivity.class.getName(), menu.getComponent().getClassName());
        // A plain MAIN launch does not pass the action extra on to the menu.
        assertNull(menu.getStringExtra("action"));

        TestHost.signIn();
        menu = splash("push_action");
        assertEquals(TryMainActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("reward", menu.getStringExtra("action"));
        // The forwarded menu intent carries the stored first_run value as its action.
        assertEquals("second", menu.getAction());
    }
}
