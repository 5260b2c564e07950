/*
 * Tests the per-contact settings flow end to end: picking a contact from the list screen, editing
 * sound and vibration on ContactSettingsActivity, and saving to the database under the signed-in
 * uid. Every activity-for-result step is recorded by Robolectric, and the test answers it by hand
 * with receiveResult, so the order of those answers is the order the screens expect. Two shorter
 * tests pin the mapping from seekbar level to strength name, and how a short number becomes its
 * database key. read() gives a saved node back as a map.
 */
package selnozo.com.disturb.contact_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import selnozo.com.disturb.HostContacts;
import selnozo.com.disturb.R;
import selnozo.com.disturb.TestHost;

@RunWith(RobolectricTestRunner.class)
public class CustomContactsActivityTest {

    private String uid;

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        uid = TestHost.signIn();
    }

    @Test
    public void pickedContactIsSavedListedAndOpensForEdit() {
        // Installs the host's contacts data. Its ringtones map is where the chosen sound for
        // contact id 2 is checked further down.
        HostContacts contacts = HostContacts.install();
        CustomContactsActivity list = Robolectric.buildActivity(CustomContactsActivity.class).setup().get();
        list.findViewById(R.id.custom_contact_fab).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        // The picked contact is answered as row 2 of the host's contacts.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostContacts.row(2)));

        // Picking makes the list open ContactSettingsActivity for a result, and the test builds
        // that activity itself from the recorded intent.
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        ContactSettingsActivity settings = Robolectric.buildActivity(ContactSettingsActivity.class, open.intent).setup().get();
        // Lets the settings screen's asynchronous loading finish before it is clicked.
        TestHost.idle();
        // Sound page: storage access is asked for and allowed, then the audio picker answers.
        settings.findViewById(R.id.select_sound_file_frame).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(settings).getLastRequestedPermission();
        // Robolectric does not deliver permission answers, so the permission is granted and the
        // result callback is called directly with the recorded request.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult audio = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, audio.intent.getAction());
        Uri song = Uri.parse("content://media/external/audio/media/7");
        shadowOf(settings).receiveResult(audio.intent, Activity.RESULT_OK, new Intent().setData(song));
        settings.findViewById(R.id.contact_settings_vibrate_btn).performClick();
        ((SeekBar) settings.findViewById(R.id.vibrate_seekbar)).setProgress(7);
        settings.findViewById(R.id.settings_save_btn).performClick();

        Map<String, Object> saved = read("Contacts_Settings/" + uid + "/552013344");
        assertEquals("Ben Carter", saved.get("name"));
        assertEquals("strong", saved.get("vibration_strength"));
        // Database numbers come back as Long, hence 8L.
        assertEquals(8L, saved.get("vibration_intensity"));
        assertEquals(song.toString(), contacts.ringtones.get("2"));
        // Handing the settings result back to the list is what makes the list show the new
        // contact.
        shadowOf(list).receiveResult(open.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        RecyclerView recycler = list.findViewById(R.id.custom_contact_recyclerview);
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView name = recycler.getChildAt(0).findViewById(R.id.contact_item_name);
        assertEquals("Ben Carter", name.getText().toString());
        // Clicking the row opens the settings screen in edit mode, with the stored strength and
        // intensity passed as extras.
        recycler.getChildAt(0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("edit", false));
        assertEquals("strong", edit.getStringExtra("strength"));
        assertEquals(8L, edit.getLongExtra("intensity", 0));
    }

    @Test
    public void levelsMapToStrengths() {
        Intent intent = new Intent().putExtra("name", "Ben").putExtra("number", "+15552013344").putExtra("id", "2");
        ContactSettingsActivity settings = Robolectric.buildActivity(ContactSettingsActivity.class, intent).setup().get();
        SeekBar seekBar = settings.findViewById(R.id.vibrate_seekbar);
        // Levels pair up two per name: levels 1–2 are "weakest", 3–4 "weak", 5–6 "default", 7–8
        // "strong" and 9–10 "strongest". Level n is seekbar progress n-1.
        String[] expected = {"weakest", "weakest", "weak", "weak", "default", "default", "strong", "strong", "strongest", "strongest"};
        // Counting down gives a new progress value at every step after the first, so the change
        // listener fires and updates strength.
        for (int level = 10; level >= 1; level--) {
            seekBar.setProgress(level - 1);
            assertEquals(expected[level - 1], settings.strength);
        }
    }

    @Test
    public void aShortNumberIsSavedWhole() {
        // "1-1 2" has only three digits, 112, fewer than nine, so the key is all of them.
        Intent intent = new Intent().putExtra("name", "Help").putExtra("number", "1-1 2").putExtra("id", "3");
        Robolectric.buildActivity(ContactSettingsActivity.class, intent).setup().get().findViewById(R.id.settings_save_btn).performClick();
        assertEquals("Help", read("Contacts_Settings/" + uid + "/112").get("name"));
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> read(String path) {
        return (Map<String, Object>) TestHost.read(FirebaseDatabase.getInstance().getReference(path)).getValue();
    }
}
