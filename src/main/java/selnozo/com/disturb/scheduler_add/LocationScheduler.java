package selnozo.com.disturb.scheduler_add;

import android.os.Bundle;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Location_Scheduler;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

/**
 * Lists the signed-in user's location schedules, the Location tab beside TimeScheduler. While
 * places are saved, the location service is kept started.
 */
public class LocationScheduler extends Fragment {

    RecyclerView recyclerView;
    FirebaseRecyclerAdapter<Users_Location_Scheduler, LocationViewHolder> adapter;
    DatabaseReference databaseReference;
    FirebaseAuth firebaseAuth;

    LinearLayout emptyFrame;
    AppCompatImageView addButton;

    public static class LocationViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, placeText, modeText, repeatText;
        AppCompatImageView editButton, deleteButton;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.loc_name);
            placeText = itemView.findViewById(R.id.loc_place);
            modeText = itemView.findViewById(R.id.loc_mode);
            repeatText = itemView.findViewById(R.id.loc_repeat);
            editButton = itemView.findViewById(R.id.loc_edit_btn);
            deleteButton = itemView.findViewById(R.id.loc_delete_btn);
        }
    }

    public static LocationScheduler newInstance() {
        Bundle args = new Bundle();
        LocationScheduler fragment = new LocationScheduler();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.waver_scheduler, container, false);

        firebaseAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseInitializingClass.getDatabase().getReference();

        emptyFrame = view.findViewById(R.id.scheduler_frame_add);
        addButton = view.findViewById(R.id.scheduler_background_add_btn);
        recyclerView = view.findViewById(R.id.waver_alarm_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new FirebaseRecyclerAdapter<Users_Location_Scheduler, LocationViewHolder>(
                Users_Location_Scheduler.class,
                R.layout.location_scheduler_inside_recyclerview,
                LocationViewHolder.class,
                databaseReference.child("Users_Location_Scheduler").child(firebaseAuth.getCurrentUser().getUid())
        ) {
            @Override
            protected void populateViewHolder(LocationViewHolder viewHolder, final Users_Location_Scheduler model, int position) {
                viewHolder.nameText.setText(model.getName());
                viewHolder.placeText.setText(model.getLoc_name());
                viewHolder.modeText.setText(model.getMode());
                viewHolder.repeatText.setText(model.isOnce() ? "Repeat" : "Once");

                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        databaseReference.child("Users_Location_Scheduler").child(firebaseAuth.getCurrentUser().getUid()).child(model.getKey()).removeValue();
                    }
                });

                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet keeps the saved place's coordinates unless a new place is picked.
                        SchedulerBottomSheets sheets = ((MainSchedulerActivity) getActivity()).bottomSheets;
                        sheets.placeLatitude = model.getLoc_lat();
                        sheets.placeLongitude = model.getLoc_long();
                        ((MainSchedulerActivity) getActivity()).editLocSchedule(
                                model.getKey(),
                                model.getName(),
                                model.getLoc_name(),
                                model.getMode(),
                                model.isOnce()
                        );
                    }
                });
            }

            @Override
            public void onDataChanged() {
                emptyFrame.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
                if (getItemCount() > 0 && getActivity() instanceof MainSchedulerActivity)
                    ((MainSchedulerActivity) getActivity()).startLocationScheduler();
            }
        };
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards to the activity's floating button, so the same sign-in and token checks
                // apply.
                if (view.getVisibility() != View.GONE)
                    ((MainSchedulerActivity) getActivity()).fab.performClick();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        adapter.cleanup();
        super.onDestroyView();
    }
}
