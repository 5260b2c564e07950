/*
 * Robolectric tests of the ad banner and pro-token menu on the ContactPriority screen. Before each
 * test, start signs a user in and keeps their Users_Profile reference. open then writes a profile
 * with 3 tokens and the chosen pro flag, and launches the screen with the show_ads extra. The
 * banner must be visible only for a non-pro user opened with show_ads, and the "Pro Tokens - 3"
 * item must exist only for a non-pro user.
 */
package selnozo.com.disturb.otherclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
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

import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.priority.ContactPriority;

/** The banner and "Pro Tokens - N" menu rule, on the priority screen (banner case 3). */
@RunWith(RobolectricTestRunner.class)
public class MenuTokenAdsClassTest {
    /**
     * Points at Users_Profile/<uid> of the user signed in by start; open and the tests write
     * through it.
     */
    private DatabaseReference profile;

    @Before
    public void start() throws Exception {
        TestHost.startProcess();
        profile = FirebaseDatabase.getInstance().getReference("Users_Profile").child(TestHost.signIn());
    }

    private Activity open(boolean pro, boolean showAds) {
        // The profile is written before the screen is built, so its first read already sees 3
        // tokens and the pro flag.
        profile.setValue(new Users_Profile(3, pro));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactPriority.class).putExtra("show_ads", showAds);
        Activity screen = Robolectric.buildActivity(ContactPriority.class, intent).setup().get();
        TestHost.idle();
        return screen;
    }

    @Test
    public void nonProWithShowAdsSeesBannerAndTokensUntilGoingPro() {
        Activity screen = open(false, true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.priority_adView).getVisibility());
        assertEquals("Pro Tokens - 3", ((TextView) screen.findViewById(R.id.pro_tokens)).getText().toString());
        // Flipping pro_user on a live screen is handled after idling: the banner becomes GONE and
        // the pro_tokens view leaves the hierarchy, so findViewById returns null.
        profile.child("pro_user").setValue(true);
        TestHost.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.priority_adView).getVisibility());
        assertNull(screen.findViewById(R.id.pro_tokens));
    }

    @Test
    public void noBannerWithoutShowAdsNorForAProUser() {
        Activity nonPro = open(false, false);
        assertEquals(View.GONE, nonPro.findViewById(R.id.priority_adView).getVisibility());
        assertEquals("Pro Tokens - 3", ((TextView) nonPro.findViewById(R.id.pro_tokens)).getText().toString());
        // A pro user gets no banner even when show_ads is true.
        Activity pro = open(true, true);
        assertEquals(View.GONE, pro.findViewById(R.id.priority_adView).getVisibility());
        assertNull(pro.findViewById(R.id.pro_tokens));
    }
}
