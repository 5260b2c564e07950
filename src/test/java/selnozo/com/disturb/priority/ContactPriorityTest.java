/*
 * Robolectric test of adding a priority contact. The test clicks the FAB and answers the picker
 * launch with row 1 of the contacts HostContacts installs. The contact is then stored under
 * Priority_Settings/<uid>/<key>, where the key is the number with spaces and dashes removed, cut
 * to its last nine characters. The test also checks that the contact shows as the first row of the
 * screen's list.
 */
package selnozo.com.disturb.priority;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import selnozo.com.disturb.HostContacts;
import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;
import selnozo.com.disturb.contact_setting.CustomContactsActivityTest;

@RunWith(RobolectricTestRunner.class)
public class ContactPriorityTest {

    @Test
    public void pickedContactIsStoredUnderItsNumberKeyAndListed() throws Exception {
        TestHost.startProcess();
        String uid = TestHost.signIn();
        // The host contacts are installed before the screen is built, so the picked row's URI
        // resolves to a name and a number.
        HostContacts.install();
        ContactPriority priority = Robolectric.buildActivity(ContactPriority.class).setup().get();
        priority.findViewById(R.id.priority_fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(priority).getNextStartedActivityForResult();
        // receiveResult calls onActivityResult as the contact picker would, with the row's URI as
        // data.
        shadowOf(priority).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostContacts.row(1)));

        // "+46 70-123 45 67": spaces and dashes dropped, last nine characters.
        Map<String, Object> saved = CustomContactsActivityTest.read("Priority_Settings/" + uid + "/701234567");
        assertEquals("Anna Berg", saved.get("name"));
        assertEquals("+46 70-123 45 67", saved.get("number"));
        RecyclerView recycler = priority.findViewById(R.id.priority_recyclerview);
        // Child 0 exists only because setup() already laid out the RecyclerView after the saved
        // contact was loaded.
        TextView name = recycler.getChildAt(0).findViewById(R.id.contact_item_name);
        assertEquals("Anna Berg", name.getText().toString());
    }
}
