/*
 * Shows the signed-in user's time schedules from Users_Scheduler in a FirebaseUI list ordered by
 * alarm_start_timestamp. It also keeps a linked chain of those schedules in the database. Each
 * time a row is bound, moved walks the adapter in list order and writes next_alarm_key for each
 * schedule under Users_Scheduler_Specifics, plus top_alarm and total_alarms under
 * Users_Scheduler_Service. Deleting a row removes its entries and rebuilds the adapter, and once
 * nothing is left the user's chain and counters are cleared. Edit and the empty-state add button
 * cast the host to MainSchedulerActivity, and every path uses the current user's uid.
 */
package selnozo.com.disturb.scheduler_add;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Scheduler;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

public class TimeScheduler extends Fragment {

    RecyclerView recyclerView;
    FirebaseRecyclerAdapter<Users_Scheduler, AlarmViewHolder> adapter;
    DatabaseReference databaseReference;
    Users_Scheduler userScheduler;
    FirebaseAnalytics analytics;
    FirebaseAuth firebaseAuth;
    SharedPreferences preferences;

    LinearLayout emptyFrame;
    AppCompatImageView addButton;

    AlarmViewHolder selectedHolder;
    /**
     * Adapter item count at the latest bind. A delete writes alarmCount - 1 as the new total, so 3
     * becomes 2.
     */
    int alarmCount;
    /**
     * Set false once the delayed read has run. A view recreated on the same instance therefore
     * does not schedule the read again.
     */
    boolean initialLoad = true;


    /**
     * Public and static with a (View) constructor because FirebaseRecyclerAdapter creates holders
     * from the class it is given rather than through code here.
     */
    public static class AlarmViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, modeText, timeText, dateText, afterModeText;
        View rootView;
        AppCompatImageView editButton, deleteButton;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            modeText = itemView.findViewById(R.id.alarm_mode);
            timeText = itemView.findViewById(R.id.alarm_time);
            dateText = itemView.findViewById(R.id.alarm_date);
            editButton = itemView.findViewById(R.id.alarm_edit_btn);
            deleteButton = itemView.findViewById(R.id.alarm_delete_btn);
            nameText = itemView.findViewById(R.id.alarm_name);
            afterModeText = itemView.findViewById(R.id.alarm_after_mode);
            rootView = itemView;
        }
    }

    public static TimeScheduler newInstance() {
        Bundle args = new Bundle();
        TimeScheduler fragment = new TimeScheduler();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.waver_scheduler, container, false);

        firebaseAuth = FirebaseAuth.getInstance();

        emptyFrame = view.findViewById(R.id.scheduler_frame_add);
        addButton = view.findViewById(R.id.scheduler_background_add_btn);
        recyclerView = view.findViewById(R.id.waver_alarm_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        databaseReference = FirebaseInitializingClass.getDatabase().getReference();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Must come after databaseReference, recyclerView, emptyFrame and firebaseAuth are set,
        // because the adapter's query and binding code use all four.
        FirebaseUiRecyclerView();

        userScheduler = new Users_Scheduler();
        analytics = FirebaseAnalytics.getInstance(getContext());

        // 500 ms after the view is created, the user's schedules are read once. If there are none,
        // moved(0) runs its empty branch, which resets the counters and removes leftover
        // specifics. The read decides, not the adapter's count, so a list that has not loaded yet
        // is not taken for an empty one; rows that load are chained as they are bound.
        if (initialLoad)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A single read of the user's schedules. Only a missing node triggers the
                    // reset; existing data is left to the binding path.
                    databaseReference.child("Users_Scheduler").child(firebaseAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (!dataSnapshot.exists())
                                moved(0);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                    initialLoad = false;
                }
            }, 500);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is passed on only when the button is not GONE. It then runs the host
                // fab's click with its sign-in, token and page-mode checks.
                if (view.getVisibility() != View.GONE)
                    ((MainSchedulerActivity) getActivity()).fab.performClick();
            }
        });

        return view;
    }

    public void FirebaseUiRecyclerView() {

        // The query sorts by alarm_start_timestamp ascending, so adapter position 0 is the
        // earliest start. That order is the order moved links.
        Query query = databaseReference.child("Users_Scheduler").
                child(firebaseAuth.getCurrentUser().getUid()).
                orderByChild("alarm_start_timestamp");

        adapter = new FirebaseRecyclerAdapter<Users_Scheduler, AlarmViewHolder>(
                Users_Scheduler.class,
                R.layout.waver_scheduler_inside_recyclerview,
                AlarmViewHolder.class,
                query
        ) {
            @Override
            protected void populateViewHolder(AlarmViewHolder viewHolder, final Users_Scheduler model, int position) {

                // Any bound row proves the list is not empty, so the empty-state frame is hidden.
                emptyFrame.setVisibility(View.GONE);

                viewHolder.nameText.setText(model.getName());
                viewHolder.modeText.setText(model.getAlarm_mode());
                // Start and end are joined with two spaces on each side of the dash, for example
                // "09:00  -  10:00".
                viewHolder.timeText.setText(model.getAlarm_starttime().concat("  -  ").concat(model.getAlarm_endtime()));
                viewHolder.dateText.setText(model.getAlarm_date());
                viewHolder.afterModeText.setText(model.getAfter_mode());
                // The count is taken at bind time, so it can be lower than the total while rows
                // are still arriving. Each later bind calls moved again with the larger count,
                // extending the chain.
                alarmCount = adapter.getItemCount();
                moved(alarmCount);

                selectedHolder = viewHolder;

                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The schedule and its specifics entry are removed by the same alarm key.
                        databaseReference.child("Users_Scheduler").child(firebaseAuth.getCurrentUser().getUid()).child(model.getAlarm_key()).removeValue();
                        databaseReference.child("Users_Scheduler_Specifics").child(firebaseAuth.getCurrentUser().getUid()).child(model.getAlarm_key()).removeValue();

                        // alarmCount - 1 == 0 means the last schedule was deleted. moved(0) then
                        // clears the counters and both user subtrees, and the empty frame is shown
                        // again.
                        if (alarmCount - 1 == 0) {
                            moved(0);
                            emptyFrame.setVisibility(View.VISIBLE);
                        }

                        // Builds a fresh adapter on a new query after the removal; the old one stops
                        // listening.
                        adapter.cleanup();
                        // Rows that load into the new adapter are bound again, and each bind
                        // reruns moved. This relinks the chain around the removed key.
                        FirebaseUiRecyclerView();
                        databaseReference.child("Users_Scheduler_Service").
                                child(firebaseAuth.getCurrentUser().getUid()).
                                child("total_alarms").
                                setValue(alarmCount - 1);

                    }
                });

                // Passes the row's stored values to the host, which fills the time bottom sheet
                // with them.
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainSchedulerActivity) getActivity()).editTimeSchedule(
                                model.getAlarm_key(),
                                model.getName(),
                                model.getAlarm_date(),
                                model.getAlarm_starttime(),
                                model.getAlarm_endtime(),
                                model.getAlarm_mode(),
                                model.getAfter_mode()
                        );
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Stops the adapter's database listening when the view goes. A recreated view builds a new
        // adapter in onCreateView.
        adapter.cleanup();
        super.onDestroyView();
    }

    /**
     * Links the first alarms adapter rows in list order. Example with 3: total_alarms=3; i=1 links
     * key1→key2; i=0 links key0→key1; key2 gets an empty next_alarm_key; top_alarm=key0. With 1,
     * the loop does not run, and the single row is both top and last. Zero or less resets
     * everything. It reads adapter rows by position, so alarms must not exceed the adapter's
     * count.
     */
    public void moved(long alarms) {
        int lastPosition = (int) alarms;
        if (lastPosition > 0) {
            databaseReference.child("Users_Scheduler_Service").child(firebaseAuth.getCurrentUser().getUid()).child("total_alarms").setValue(alarms);

            //setting next alarms
            for (int i = lastPosition - 2; i >= 0; i--) {

                Users_Scheduler sourceModel = adapter.getItem(i);
                Users_Scheduler targetModel = adapter.getItem(i + 1);

                databaseReference.child("Users_Scheduler_Specifics").
                        child(firebaseAuth.getCurrentUser().getUid()).
                        child(sourceModel.getAlarm_key()).
                        child("next_alarm_key").
                        setValue(targetModel.getAlarm_key());

            }

            //setting top alarm key and last alarm's next alarm
            Users_Scheduler lastModel = adapter.getItem(lastPosition - 1);
            Users_Scheduler topModel = adapter.getItem(0);

            databaseReference.child("Users_Scheduler_Service").
                    child(firebaseAuth.getCurrentUser().getUid()).
                    child("top_alarm").
                    setValue(topModel.getAlarm_key());

            // The last row gets an empty string in place of a successor key.
            databaseReference.child("Users_Scheduler_Specifics").
                    child(firebaseAuth.getCurrentUser().getUid()).
                    child(lastModel.getAlarm_key()).
                    child("next_alarm_key").
                    setValue("");

            // Only the scheduler screen starts the service; another host of the list does not.
            if (getActivity() instanceof MainSchedulerActivity)
                ((MainSchedulerActivity) getActivity()).startTimeScheduler();
            // Records in analytics that the user has scheduled alarms, on every run of a non-empty
            // chain.
            analytics.setUserProperty("waver_scheduler", "Added");

        } else {
            // Empty branch: the top pointer is cleared, the count is written as 0, and both the
            // specifics and the schedule subtrees for this user are removed.
            databaseReference.child("Users_Scheduler_Service").child(firebaseAuth.getCurrentUser().getUid()).child("top_alarm").setValue("");
            databaseReference.child("Users_Scheduler_Service").child(firebaseAuth.getCurrentUser().getUid()).child("total_alarms").setValue(0);

            databaseReference.child("Users_Scheduler_Specifics").child(firebaseAuth.getCurrentUser().getUid()).removeValue();
            databaseReference.child("Users_Scheduler").child(firebaseAuth.getCurrentUser().getUid()).removeValue();

        }
    }

}
