/*
 * Each test starts a fresh process, signs in, writes a profile with 7 tokens and pro_user false,
 * opens MainToken and taps an entry of its RecyclerView by position. Position 0 watches a video, 1
 * visits the offerwall, 2 buys Pro and 3 shares. Profile values are then read back through
 * TestHost.read, so each expected total is 7 plus what the tapped way adds here: 1 for a video, 2
 * for an offer visit and 5 for a share.
 */
package selnozo.com.disturb.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.gettersetter.Users_Profile;

/** The four ways to tokens or Pro, as a signed-in user taps them on the token screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTokenTest {
    private DatabaseReference profile;
    private MainToken screen;

    @Before
    public void start() throws Exception {
        TestHost.startProcess();
        profile = FirebaseDatabase.getInstance().getReference("Users_Profile").child(TestHost.signIn());
        profile.setValue(new Users_Profile(7, false));
        screen = Robolectric.buildActivity(MainToken.class).setup().get();
        TestHost.idle();
    }

    /**
     * getChildAt indexes the children currently laid out, so way is the entry's place on screen.
     */
    private void tap(int way) {
        ((RecyclerView) screen.findViewById(R.id.token_recyclerView)).getChildAt(way).performClick();
    }

    private Object read(String key) {
        return TestHost.read(profile.child(key)).getValue();
    }

    @Test
    public void watchingAVideoAddsItsReward() {
        tap(0);
        TestHost.idle();
        // 7 + 1 for the video.
        assertEquals(8L, read("pro_tokens"));
    }

    @Test
    public void noVideoLoadedOffersLaterOrOtherOffersWhoseVisitCredits() {
        tap(0);
        tap(0); // the next video is not loaded yet
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button leads to the other offers, whose visit is credited here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        // 7, plus 1 for the first video, plus 2 for the offer visit, gives 10.
        assertEquals(10L, read("pro_tokens"));
    }

    @Test
    public void offerwallVisitAddsWhatItCredits() {
        tap(1);
        TestHost.idle();
        // 7 + 2 for the visit.
        assertEquals(9L, read("pro_tokens"));
    }

    @Test
    public void sharingAdds5AMinuteLater() {
        tap(3);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        // The share reward comes only after a minute, so the main looper clock is moved 61 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // 7 + 5 for the share.
        assertEquals(12L, read("pro_tokens"));
    }

    @Test
    public void buyProUnpaidLeavesTheUserNonPro() {
        tap(2);
        IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        // The purchase is started for a result with request code 10001.
        assertEquals(10001, store.requestCode);
        // A cancelled result leaves pro_user false.
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        TestHost.idle();
        assertEquals(false, read("pro_user"));
    }

    @Test
    public void buyProPaidByTheTestConsumesAndMakesThePro() {
        // Marks token_id as paid for this test only.
        StoreBillingService.setPaidForTest("token_id");
        tap(2);
        IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        // The result data carries the extras of the intent that launched the purchase.
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_OK, new Intent().putExtras(store.intent));
        TestHost.idle();
        assertEquals(true, read("pro_user"));
        tap(2); // consumed, so it can be bought again
        assertEquals(10001, shadowOf(screen).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void signedOutGetsTheSignInSnackbarAndOfflineTheNoInternetDialog() {
        FirebaseAuth.getInstance().signOut();
        MainToken out = Robolectric.buildActivity(MainToken.class).setup().get();
        TestHost.idle();
        TextView snack = out.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sign In To Continue", snack.getText().toString());
        TestHost.signIn();
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        // With no active network, opening the screen again shows its dialog without any idle.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainToken.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Quit", ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
