/*
 * Robolectric tests of the scheduler screens: the Time and Location tabs of MainSchedulerActivity
 * and the MainSchedulerFragment. setUp pins the default time zone so the local clock reads exactly
 * 10:00, and tearDown restores it. The helpers drive the real dialogs: pick chooses an item from a
 * list dialog, time sets and confirms a TimePickerDialog, and addTime fills in and saves a whole
 * time schedule for today. The assertions read Users_Scheduler, the per-alarm
 * Users_Scheduler_Specifics holding next_alarm_key, the Users_Scheduler_Service queue holding
 * top_alarm and total_alarms, and Users_Location_Scheduler.
 */
package selnozo.com.disturb.scheduler_add;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.google.firebase.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import selnozo.com.disturb.*;
import selnozo.com.disturb.gettersetter.*;

@RunWith(RobolectricTestRunner.class)
public class SchedulerScreensTest {
    /**
     * TimeZone.setDefault is JVM-wide, so the original zone is kept here and restored after every
     * test; otherwise the pinned zone would leak into other tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * ten is the current time rounded down to a whole minute, and day is one day in milliseconds.
     */
    private final long ten = System.currentTimeMillis() / 60_000 * 60_000, day = 86_400_000L;
    private static final String SPEC = "Users_Scheduler_Specifics", QUEUE = "Users_Scheduler_Service";
    private DatabaseReference db;
    private String uid;
    private MainSchedulerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHost.startProcess();
        // The device's clock reads 10:00 local time: the sheets accept times from then on, today.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(36_000_000L - ten + day / 2, day) - day / 2), "T"));
        uid = TestHost.signIn();
        db = FirebaseDatabase.getInstance().getReference();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void open() {
        // The profile starts with 3 tokens and no pro flag. After two schedules are added it reads
        // 1, so each add spends one token.
        db.child("Users_Profile").child(uid).setValue(new Users_Profile(3, false));
        activity = Robolectric.buildActivity(MainSchedulerActivity.class).setup().get();
        TestHost.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    private void text(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void pick(int id, int item) {
        click(id);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    private void time(int id, int hhmm) {
        click(id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // hhmm is split into hours and minutes; for example 1130 becomes 11 and 30.
        dialog.updateTime(hhmm / 100, hhmm % 100);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private void addTime(String name, int mode, int start, int end) {
        click(R.id.sch_fab);
        text(R.id.time_scheduler_edit_name, name);
        pick(R.id.time_scheduler_edit_mode_lay, mode);
        pick(R.id.time_scheduler_edit_after_mode_lay, 2);
        click(R.id.time_scheduler_edit_date_button);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        time(R.id.time_scheduler_edit_start_time_button, start);
        time(R.id.time_scheduler_edit_end_time_button, end);
        click(R.id.time_scheduler_edit_add_button);
    }

    private Object read(String node, String... path) {
        DatabaseReference ref = db.child(node).child(uid);
        for (String child : path) ref = ref.child(child);
        return TestHost.read(ref).getValue();
    }

    @Test
    public void timeSchedulesAreAddedListedByStartChainedAndDeleted() {
        open();
        click(R.id.sch_fab);
        // Saving an empty sheet only raises the name toast; nothing is written.
        click(R.id.time_scheduler_edit_add_button);
        assertEquals("Enter Name of the Event", ShadowToast.getTextOfLatestToast());
        addTime("Lecture", 8, 1100, 1200);
        assertEquals("Schedule added", ShadowToast.getTextOfLatestToast());
        // Meeting starts at 10:30, before Lecture at 11:00, so it is listed first even though it
        // was added second.
        addTime("Meeting", 0, 1030, 1045);

        RecyclerView list = activity.findViewById(R.id.waver_alarm_recyclerView);
        // Laying out the list creates its child rows, so getChildAt can reach them.
        list.layout(0, 0, 500, 2000);
        assertEquals("Meeting", ((TextView) list.getChildAt(0).findViewById(R.id.alarm_name)).getText());
        // Ordered by start time, the first row is Meeting, kept as key a, and the second is
        // Lecture, kept as b with key k.
        Iterator<DataSnapshot> rows = TestHost.read(db.child("Users_Scheduler").child(uid).orderByChild("alarm_start_timestamp")).getChildren().iterator();
        String a = rows.next().getKey();
        Users_Scheduler b = rows.next().getValue(Users_Scheduler.class);
        String k = b.getAlarm_key();
        // The start timestamp in seconds is ten/1000 + 3600, because ten is local 10:00 and the
        // lecture starts one hour later.
        assertEquals("Lecture Vibrate/Sound Silent  11:00 AM  12:00 PM " + (ten / 1000 + 3600), b.getName() + " " + b.getAlarm_mode()
                + " " + b.getAfter_mode() + " " + b.getAlarm_starttime() + " " + b.getAlarm_endtime() + " " + b.getAlarm_start_timestamp() / 1000);
        // The two next_alarm_key values joined read k, so Meeting's chain leads to Lecture. The
        // queue head is Meeting, there are 2 alarms, and 1 token is left.
        assertEquals(k + " " + a + " 2 1", "" + read(SPEC, a, "next_alarm_key") + read(SPEC, k, "next_alarm_key") + " "
                + read(QUEUE, "top_alarm") + " " + read(QUEUE, "total_alarms") + " " + read("Users_Profile", "pro_tokens"));

        // Re-saving Lecture through edit without changes keeps its start timestamp in both the
        // main node and the specifics node.
        list.getChildAt(1).findViewById(R.id.alarm_edit_btn).performClick();
        click(R.id.time_scheduler_edit_add_button);
        assertEquals(ten / 1000 + 3600, (Long) read("Users_Scheduler", k, "alarm_start_timestamp") / 1000);
        assertEquals(ten / 1000 + 3600, (Long) read(SPEC, k, "alarm_start_timestamp") / 1000);

        // Deleting Meeting removes both of its nodes and makes Lecture the queue head, with 1
        // alarm left.
        list.getChildAt(0).findViewById(R.id.alarm_delete_btn).performClick();
        TestHost.idle();
        assertNull(read("Users_Scheduler", a));
        assertNull(read(SPEC, a));
        assertEquals(k + " 1", read(QUEUE, "top_alarm") + " " + read(QUEUE, "total_alarms"));

        click(R.id.time_scheduler_edit_date_button); // an earlier month of next year is still ahead
        // The date is January 1 of next year, which is accepted even though it comes earlier in
        // the year than today; the button shows it as " dd-MM-yyyy".
        int next = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(next, 0, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertEquals(" 01-01-" + next, ((Button) activity.findViewById(R.id.time_scheduler_edit_date_button)).getText());
    }

    @Test
    public void timesFollowTheChosenDateAndEndAfterTheStart() {
        open();
        click(R.id.sch_fab);
        time(R.id.time_scheduler_edit_start_time_button, 1130);
        time(R.id.time_scheduler_edit_end_time_button, 1115); // the start's hour, an earlier minute
        // An 11:15 end against an 11:30 start is refused: the end button reverts to "End Time" and
        // a toast explains why.
        assertEquals("End Time The end time must be after the start time", ((Button) activity.findViewById(
                R.id.time_scheduler_edit_end_time_button)).getText() + " " + ShadowToast.getTextOfLatestToast());
        click(R.id.time_scheduler_edit_date_button); // tomorrow, hours before now's are ahead
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Once tomorrow is chosen, 09:00 is accepted even though it is before the current 10:00.
        time(R.id.time_scheduler_edit_start_time_button, 900);
        time(R.id.time_scheduler_edit_end_time_button, 930);
        assertEquals(" 09:00 AM 09:30 AM", ((Button) activity.findViewById(R.id.time_scheduler_edit_start_time_button)).getText()
                + "" + ((Button) activity.findViewById(R.id.time_scheduler_edit_end_time_button)).getText());
        time(R.id.time_scheduler_edit_start_time_button, 945); // a start picked again, past the end
        text(R.id.time_scheduler_edit_name, "Trip");
        pick(R.id.time_scheduler_edit_mode_lay, 0);
        pick(R.id.time_scheduler_edit_after_mode_lay, 2);
        click(R.id.time_scheduler_edit_add_button);
        assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast());
        // The whole Users_Scheduler node stays empty, so the refused save wrote nothing.
        assertNull(read("Users_Scheduler"));
    }

    @Test
    public void savedSchedulesOutliveTheFirstPassOfALateListOrALeftScreen() {
        open();
        addTime("Lecture", 0, 1100, 1200);
        // A second activity is built over the saved schedule. Its TimeScheduler adapter is cleaned
        // up before any rows arrive, and the saved row must still survive.
        activity = Robolectric.buildActivity(MainSchedulerActivity.class).setup().get();
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TimeScheduler) ((TimeScheduler) page).adapter.cleanup(); // a slow network: no rows yet
        }
        TestHost.idle();
        assertNotNull(read("Users_Scheduler"));
        // A screen opened and torn down at once must not delete the saved schedule or its
        // specifics.
        Robolectric.buildActivity(MainSchedulerActivity.class).setup().pause().stop().destroy(); // left at once
        TestHost.idle();
        assertNotNull(read("Users_Scheduler"));
        assertNotNull(read(SPEC));
    }

    @Test
    public void signedOutBackLeavesTheScreen() {
        // With no signed-in user, navigating up from the screen finishes it.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(MainSchedulerActivity.class).setup().get();
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationScheduleAsksPermissionThenTakesThePickedPlace() {
        open();
        ((ViewPager) activity.findViewById(R.id.sch_viewpager)).setCurrentItem(1);
        click(R.id.sch_fab);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // −1 is PackageManager.PERMISSION_DENIED. Denying both permissions only shows the "Press
        // Allow" toast and opens no sheet.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("Press Allow to Continue", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        click(R.id.sch_fab);
        text(R.id.loc_scheduler_edit_name, "Work");
        click(R.id.loc_scheduler_edit_loc);
        // The place-picker launch is answered with TestHost.placeAnswer, which supplies the
        // "Office" name and the 51.5, −0.1 coordinates asserted below.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, TestHost.placeAnswer());
        pick(R.id.loc_scheduler_edit_mode_lay, 1);
        click(R.id.loc_scheduler_edit_add_button);

        DataSnapshot saved = TestHost.read(db.child("Users_Location_Scheduler").child(uid)).getChildren().iterator().next();
        Users_Location_Scheduler p = saved.getValue(Users_Location_Scheduler.class);
        // The entry stores its own push key, takes item 1 of the mode list as "Vibrate", and is
        // saved with once set to false.
        assertEquals(saved.getKey() + " Work Office Vibrate false 51.5 -0.1", p.getKey() + " " + p.getName() + " " + p.getLoc_name()
                + " " + p.getMode() + " " + p.isOnce() + " " + p.getLoc_lat() + " " + p.getLoc_long());
        // Saving a location schedule starts LocationForegroundService.
        assertTrue(shadowOf(activity.getApplication()).getAllStartedServices().toString().contains("LocationForegroundService"));

        // open rewrites the profile and builds a fresh activity. The first row of the
        // LocationScheduler list is then edited and saved without a new place pick.
        open(); // edited in a later visit, without a new pick: the place keeps its coordinates
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof LocationScheduler) {
                RecyclerView list = ((LocationScheduler) page).recyclerView;
                list.layout(0, 0, 500, 2000);
                list.getChildAt(0).findViewById(R.id.loc_edit_btn).performClick();
            }
        }
        click(R.id.loc_scheduler_edit_add_button);
        p = TestHost.read(db.child("Users_Location_Scheduler").child(uid).child(saved.getKey())).getValue(Users_Location_Scheduler.class);
        assertEquals("Work Office 51.5 -0.1", p.getName() + " " + p.getLoc_name() + " " + p.getLoc_lat() + " " + p.getLoc_long());
    }

    @Test
    public void theFragmentShowsBothTabsInAHost() {
        // A schedule for tomorrow at 10:00 (ten + day) is written before the fragment is hosted.
        String key = db.child("Users_Scheduler").child(uid).push().getKey(); // with a schedule saved
        db.child("Users_Scheduler").child(uid).child(key).setValue(new Users_Scheduler("Sound", " 01-01-2030", " 11:00 AM", " 12:00 PM", key, ten + day, "A", "Silent"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its tabs and list exist before the idle.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MainSchedulerFragment.newInstance()).commitNow();
        TestHost.idle();
        TabLayout tabs = host.findViewById(R.id.scheduler_tabs);
        assertEquals("Time Location", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        assertNotNull(host.findViewById(R.id.waver_alarm_recyclerView));
        // Hosting the fragment alone is enough to put the saved schedule at the head of the
        // service queue.
        assertEquals(key, read(QUEUE, "top_alarm"));
    }
}
