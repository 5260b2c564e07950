/*
 * Robolectric tests of the two menu screens: TryActivity, a grid of cards, and TryMainActivity, a
 * list. Both are checked signed out and signed in, along with the splash's push reward and the
 * rating dialog. start builds an activity and idles so its async work lands. click scrolls a
 * RecyclerView to a position, presses that card and returns the intent it started, or null if it
 * started none. text searches the view tree for a label, and read fetches a database path. prefs
 * is the app's default SharedPreferences, which holds app_start, rated and first_run.
 */
package selnozo.com.disturb.main_menu_screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.contact_setting.CustomContactsActivity;
import selnozo.com.disturb.login.LoginActivity;
import selnozo.com.disturb.location_scheduler.LocationForegroundService;
import selnozo.com.disturb.otherclasses.SplashScreen;
import selnozo.com.disturb.priority.ContactPriority;
import selnozo.com.disturb.scheduler_add.MainSchedulerActivity;
import selnozo.com.disturb.shake.ShakeActivity;
import selnozo.com.disturb.shake.ShakeService;
import selnozo.com.disturb.time_scheduler.TimeSchedulerService;
import selnozo.com.disturb.token.MainToken;
import selnozo.com.disturb.waver.WaverActivity;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * The Rate card opens MARKET when something resolves it; WEB is the page it falls back to when
     * no store app is installed.
     */
    private static final String MARKET = "market://details?id=selnozo.com.disturb";
    private static final String WEB = "https://play.google.com/store/apps/details?id=selnozo.com.disturb";
    /**
     * Index i is the screen the card at adapter position i opens, in both the grid and the list.
     */
    private static final Class<?>[] SCREENS = {WaverActivity.class, MainSchedulerActivity.class,
            CustomContactsActivity.class, ContactPriority.class, ShakeActivity.class, MainToken.class};
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    private static Intent click(Activity activity, int recyclerId, int position) {
        RecyclerView menus = activity.findViewById(recyclerId);
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // the scroll and idle come first to make sure the card is laid out.
        menus.scrollToPosition(position);
        TestHost.idle();
        menus.findViewHolderForAdapterPosition(position).itemView.performClick();
        TestHost.idle();
        // This gives null when the click started no activity, which is how the signed-out tests
        // detect a blocked card.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The search is depth-first and returns the first match. contentEquals compares characters, so
     * a styled CharSequence with the same text also matches.
     */
    private static View text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check is part of the loop condition, so a leaf view that is not a match
        // skips the loop and returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object read(String path) {
        return TestHost.read(FirebaseDatabase.getInstance().getReference(path)).getValue();
    }

    @Test
    public void signedOutCardsAskToSignIn() {
        TryActivity grid = start(TryActivity.class, null);
        // The grid has 8 cards: the six screens of SCREENS, Rate at position 6, and a store link
        // at 7.
        assertEquals(8, ((RecyclerView) grid.findViewById(R.id.try_menus_recyclerview)).getAdapter().getItemCount());
        text(grid.contentCoordinator, "Sign In").performClick();
        TestHost.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
        // The "Sign In To Continue" prompt is absent until a blocked card has been clicked.
        assertNull(text(grid.contentCoordinator, "Sign In To Continue"));
        for (int card = 0; card < 6; card++) {
            assertNull(click(grid, R.id.try_menus_recyclerview, card));
        }
        assertNotNull(text(grid.contentCoordinator, "Sign In To Continue"));
        TryMainActivity list = start(TryMainActivity.class, null);
        assertNull(click(list, R.id.main_menus_recyclerview, 0));
        assertNotNull(text(list.contentCoordinator, "Sign In To Continue"));
        // Signed out, every recorded service start has a null component, so none of the scheduler,
        // location or shake services were started by class.
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            assertNull(service.getComponent());
        }
    }

    @Test
    public void signedInGridOpensScreensAndStartsServices() throws Exception {
        String uid = TestHost.signIn();
        TryActivity grid = start(TryActivity.class, null);
        List<String> services = new ArrayList<>();
        for (Intent service : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (service.getComponent() != null) {
                services.add(service.getComponent().getClassName());
            }
        }
        // Opening the grid signed in starts exactly these three services, in this order.
        assertEquals(Arrays.asList(TimeSchedulerService.class.getName(), LocationForegroundService.class.getName(),
                ShakeService.class.getName()), services);
        // A freshly signed-in user has 5 pro tokens once the grid is open; the list test below
        // reads 10 in the same situation.
        assertEquals(5L, read("Users_Profile/" + uid + "/pro_tokens"));
        for (int card = 0; card < 6; card++) {
            Intent screen = click(grid, R.id.try_menus_recyclerview, card);
            assertEquals(SCREENS[card].getName(), screen.getComponent().getClassName());
            // Cards 0 to 3 ask for interstitials. Banner ads are asked for by cards 0, 2 and 3
            // only: card 1, the scheduler, gets show_interstitials but not show_ads.
            assertEquals(card < 4, screen.getBooleanExtra("show_interstitials", false));
            assertEquals(card != 1 && card < 4, screen.getBooleanExtra("show_ads", false));
        }
        assertEquals(MARKET, click(grid, R.id.try_menus_recyclerview, 6).getDataString());
        assertEquals("https://store.example/", click(grid, R.id.try_menus_recyclerview, 7).getDataString());
        // The grid's settings button is the feedback entry. It sends an email whose text carries
        // the app version and ends with the user's UID.
        grid.findViewById(R.id.try_settings_button).performClick();
        Intent email = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Waver - Sound/Vibrate/Silent  - Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("UID - " + uid));
    }

    @Test
    public void signedInListOpensScreensAndFallsBackWithoutApps() {
        String uid = TestHost.signIn();
        TryMainActivity list = start(TryMainActivity.class, null);
        assertEquals(10L, read("Users_Profile/" + uid + "/pro_tokens"));
        for (int card = 0; card < 6; card++) {
            assertEquals(SCREENS[card].getName(), click(list, R.id.main_menus_recyclerview, card).getComponent().getClassName());
        }
        // The list has one more card than the grid: Feedback at 6, Rate at 7 and the store link at
        // 8.
        Intent email = click(list, R.id.main_menus_recyclerview, 6);
        assertEquals("Waver - Sound/Vibrate/Silent  - Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith("UID - " + uid));
        assertEquals(MARKET, click(list, R.id.main_menus_recyclerview, 7).getDataString());
        assertEquals("https://store.example/", click(list, R.id.main_menus_recyclerview, 8).getDataString());
        // No store and no mail app: Rate opens the web page, Feedback tells there is no mail client.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, only the WEB view intent resolves. The market link therefore
        // fails and Rate falls back to WEB, while the email intent resolves nowhere, so Feedback
        // starts nothing and shows the no_email_client toast.
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), new ResolveInfo());
        assertEquals(WEB, click(list, R.id.main_menus_recyclerview, 7).getDataString());
        assertNull(click(list, R.id.main_menus_recyclerview, 6));
        assertEquals(list.getString(R.string.no_email_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushRewardAddsFiveTokensOnce() {
        String uid = TestHost.signIn();
        // Tokens start at 3, and a non-empty first_run lets the splash skip the welcome screen.
        FirebaseDatabase.getInstance().getReference("Users_Profile/" + uid + "/pro_tokens").setValue(3);
        prefs.edit().putString("first_run", "no").apply();
        SplashScreen splash = start(SplashScreen.class, new Intent("push_action").putExtra("action", "reward"));
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(TryMainActivity.class.getName(), menu.getComponent().getClassName());
        // The list is started with the splash's forwarded intent, so it sees action=reward and
        // adds 5 to the 3 tokens, giving 8.
        start(TryMainActivity.class, menu);
        assertEquals(8L, read("Users_Profile/" + uid + "/pro_tokens"));
    }

    @Test
    public void ratingDialogShowsFromFifthStartUntilRated() {
        // Each TryActivity start increments app_start. Starting from 3, the first start makes it 4
        // with no dialog, and the next start makes it 5 and shows the dialog.
        prefs.edit().putInt("app_start", 3).apply();
        assertFalse(start(TryActivity.class, null).ratingDialog.isShowing());
        assertEquals(4, prefs.getInt("app_start", 0));
        TryActivity fifth = start(TryActivity.class, null);
        assertTrue(fifth.ratingDialog.isShowing());
        // "Later" hides the dialog without setting rated, so the sixth start shows it again.
        fifth.ratingDialog.findViewById(R.id.rating_dialog_later_button).performClick();
        assertFalse(fifth.ratingDialog.isShowing());
        assertFalse(prefs.getBoolean("rated", false));
        TryActivity sixth = start(TryActivity.class, null);
        assertTrue(sixth.ratingDialog.isShowing());
        ((RatingBar) sixth.ratingDialog.findViewById(R.id.rating_dialog_bar)).setRating(5);
        assertFalse(sixth.ratingDialog.isShowing());
        assertTrue(prefs.getBoolean("rated", false));
        assertEquals(MARKET, shadowOf(sixth).getNextStartedActivity().getDataString());
        assertFalse(start(TryActivity.class, null).ratingDialog.isShowing());
    }
}
