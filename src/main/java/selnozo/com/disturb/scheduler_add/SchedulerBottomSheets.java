/*
 * Runs two hideable bottom sheets on the hosting MainSchedulerActivity: one builds location
 * schedules and the other builds date-and-time schedules. Both save to Firebase Realtime Database
 * under the signed-in user's id. Initialize must run first, because it looks up every view, wires
 * the listeners, hides both sheets and records the current date and time that later limit the
 * pickers. Dialog and picker callbacks fill instance fields. AddLocSchedule and AddTimeSchedule
 * then check those fields, write the record and call the matching reset method. EditLocSchedule
 * and EditTimeSchedule preload a sheet and set the shared editornotstring/keystring pair, so the
 * next save overwrites that key instead of pushing a new one.
 */
package selnozo.com.disturb.scheduler_add;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Location_Scheduler;
import selnozo.com.disturb.gettersetter.Users_Scheduler;
import selnozo.com.disturb.gettersetter.Users_Scheduler_Specifics;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

/**
 * All form state sits in instance fields that the listeners read and write on the UI thread
 * between user actions, so one instance serves both sheets and their shared edit flags.
 */
public class SchedulerBottomSheets {

    /**
     * Cast to MainSchedulerActivity in the sheet callbacks and in both save paths, so the host
     * passed to the constructor has to be that activity type or those casts throw
     * ClassCastException.
     */
    Activity activity;

    FirebaseAnalytics analytics;
    /**
     * Supplies the uid that names each user's branch in all three database nodes written below.
     */
    private FirebaseAuth mAuth;
    /**
     * Root reference; every read path below starts from it with a node name, the uid and a record
     * key.
     */
    private DatabaseReference databaseReference;

    //location scheduler
    public BottomSheetBehavior location_bottomSheetBehavior;
    LinearLayout locationModeLayout;
    TextView locationModeView,locationModeTitleView;
    Button locationCancelButton,locationAddButton;
    LinearLayout locationSheetLayout;
    EditText locationNameEdit;
    EditText locationEdit;
    CheckBox repeatCheckBox;
    /**
     * Mirrors the checkbox through its listener; EditLocSchedule and resetLocSchedule set both the
     * box and this field so they stay equal.
     */
    boolean repeat = false;
    PlacePicker.IntentBuilder placePickerBuilder;
    boolean pickerOpen = false;
    /**
     * The same value goes to startActivityForResult and is matched in onActivityResult, so the two
     * must stay equal.
     */
    int placeRequestCode = 1;
    /**
     * Coordinates of the last place returned by the picker, copied as they are into the location
     * record.
     */
    double placeLatitude,placeLongitude;
    /**
     * A null placeName or locationMode means "not chosen yet"; AddLocSchedule tests exactly that
     * before saving.
     */
    String locationName,placeName,locationMode;
    /**
     * Shared by both sheets, so it reflects whichever sheet's callback fired last.
     */
    public boolean isBottomSheetVisible = false;

    //time scheduler
    public BottomSheetBehavior time_bottomSheetBehavior;
    LinearLayout timeModeLayout,timeAfterModeLayout,timeSheetLayout;
    TextView timeModeTitleView,timeModeView,timeAfterModeTitleView,timeAfterModeView;
    /**
     * Each dialog is built anew on every button tap, seeded from the d*, s* or e* fields below.
     */
    private DatePickerDialog alarm_date_dialog;
    private TimePickerDialog alarm_start_time_dialog,alarm_end_time_dialog;
    /**
     * dmonth holds Calendar's zero-based month, as the date picker takes it.
     */
    private int dyear,dmonth,dday;
    /**
     * Seeds for the time dialogs; an accepted pick moves them, and resetTimeSchedule puts them
     * back to the current_* values.
     */
    private int shour,smin,ehour,emin;
    /**
     * The accepted start and end, in 24-hour hours and minutes; the end listener and
     * AddTimeSchedule compare against them, and AddTimeSchedule builds the Calendars from them.
     */
    private int sthour_i,stmin_i,ethour_i,etmin_i;
    /**
     * Snapshot taken once in Initialize and never refreshed, so the pickers' lower bound is the
     * moment Initialize ran, not the moment of picking.
     */
    private int current_dyear,current_dmonth,current_dday;
    private int current_shour,current_smin,current_ehour,current_emin;
    Button dateButton,startTimeButton,endTimeButton,timeCancelButton,timeAddButton;
    EditText timeNameEdit;
    /**
     * Display strings kept exactly as shown on the buttons; null means not chosen, and
     * AddTimeSchedule checks each for null.
     */
    String eventDate,startTime,endTime,mode,afterMode;
    /**
     * The accepted date with a zero-based month, passed straight to Calendar.set.
     */
    private int yyyy_i,mm_i,dd_i;

    private String keystring;
    /**
     * Any non-null value puts both sheets into edit mode so saves reuse keystring; both reset
     * methods null it and keystring, so finishing either sheet ends edit mode for both.
     */
    private String editornotstring;

    public SchedulerBottomSheets(Activity activity) {
        this.activity = activity;
    }

    /**
     * Every view lookup and listener setup is here rather than in the constructor, so the host
     * must call this before any other method once its layout holds both sheets.
     */
    public void Initialize() {

        mAuth = FirebaseAuth.getInstance();
        databaseReference = FirebaseInitializingClass.getDatabase().getReference();

        locationSheetLayout = activity.findViewById(R.id.location_sheet_layout);
        location_bottomSheetBehavior = BottomSheetBehavior.from(locationSheetLayout);
        // setHideable must come first, because the behavior accepts STATE_HIDDEN only on a
        // hideable sheet; otherwise the sheet would start visible.
        location_bottomSheetBehavior.setHideable(true);
        location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        locationNameEdit = activity.findViewById(R.id.loc_scheduler_edit_name);
        locationEdit = activity.findViewById(R.id.loc_scheduler_edit_loc);
        locationModeLayout = activity.findViewById(R.id.loc_scheduler_edit_mode_lay);
        repeatCheckBox = activity.findViewById(R.id.loc_scheduler_edit_repeat_cb);
        locationModeView = activity.findViewById(R.id.loc_scheduler_edit_mode_tv);
        locationModeTitleView = activity.findViewById(R.id.loc_scheduler_edit_mode_title_tv);
        locationCancelButton = activity.findViewById(R.id.loc_scheduler_edit_cancel_button);
        locationAddButton = activity.findViewById(R.id.loc_scheduler_edit_add_button);

        placePickerBuilder = new PlacePicker.IntentBuilder();

        location_bottomSheetBehavior.setBottomSheetCallback(new android.support.design.widget.BottomSheetBehavior.BottomSheetCallback(){

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The location sheet treats collapsed the same as hidden, while the time sheet's
                // callback below reacts to hidden only.
                if (newState == android.support.design.widget.BottomSheetBehavior.STATE_HIDDEN || newState == android.support.design.widget.BottomSheetBehavior.STATE_COLLAPSED){
                    isBottomSheetVisible = false;
                    ((MainSchedulerActivity)activity).showHideFab(0);
                } else if (newState == android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED){
                    ((MainSchedulerActivity)activity).showHideFab(1);
                    isBottomSheetVisible = true;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }

        });
        // Runs only after the location views are assigned, because it attaches listeners to them.
        onLocClickInitialize();

        timeSheetLayout = activity.findViewById(R.id.time_sheet_layout);
        time_bottomSheetBehavior = BottomSheetBehavior.from(timeSheetLayout);
        time_bottomSheetBehavior.setHideable(true);
        time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        timeNameEdit = activity.findViewById(R.id.time_scheduler_edit_name);
        timeModeLayout = activity.findViewById(R.id.time_scheduler_edit_mode_lay);
        timeAfterModeLayout = activity.findViewById(R.id.time_scheduler_edit_after_mode_lay);
        timeModeTitleView = activity.findViewById(R.id.time_scheduler_edit_mode_title_tv);
        timeModeView = activity.findViewById(R.id.time_scheduler_edit_mode_tv);
        timeAfterModeTitleView = activity.findViewById(R.id.time_scheduler_edit_after_mode_title_tv);
        timeAfterModeView = activity.findViewById(R.id.time_scheduler_edit_after_mode_tv);
        dateButton = activity.findViewById(R.id.time_scheduler_edit_date_button);
        startTimeButton = activity.findViewById(R.id.time_scheduler_edit_start_time_button);
        endTimeButton = activity.findViewById(R.id.time_scheduler_edit_end_time_button);
        timeCancelButton = activity.findViewById(R.id.time_scheduler_edit_cancel_button);
        timeAddButton = activity.findViewById(R.id.time_scheduler_edit_add_button);

        time_bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Only HIDDEN clears the flag here, so a collapsed time sheet leaves
                // isBottomSheetVisible unchanged.
                if (newState == BottomSheetBehavior.STATE_HIDDEN){
                    isBottomSheetVisible = false;
                    ((MainSchedulerActivity)activity).showHideFab(0);
                } else if (newState == BottomSheetBehavior.STATE_EXPANDED){
                    ((MainSchedulerActivity)activity).showHideFab(1);
                    isBottomSheetVisible = true;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        onTimeClickInitialize();

        // Start and end seeds both take the same hour and minute, so the first start and end
        // dialogs open at the current time.
        final Calendar c = Calendar.getInstance();
        dyear = c.get(Calendar.YEAR);
        dmonth = c.get(Calendar.MONTH);
        dday = c.get(Calendar.DAY_OF_MONTH);
        shour = c .get(Calendar.HOUR_OF_DAY);
        smin = c .get(Calendar.MINUTE);
        ehour = c .get(Calendar.HOUR_OF_DAY);
        emin = c .get(Calendar.MINUTE);

        // Copies the values into the current_* fields, which the listeners use as the earliest
        // date and time allowed.
        current_dyear = dyear;
        current_dmonth = dmonth;
        current_dday = dday;
        current_shour = shour;
        current_smin = smin;
        current_ehour = ehour;
        current_emin = emin;

        // Used only to tag the user type after a successful save.
        analytics = FirebaseAnalytics.getInstance(activity);

    }

    /**
     * Only the place request is handled. pickerOpen is cleared for any result, including a
     * cancelled picker, so the location field can open the picker again.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == placeRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, activity);
                // String.valueOf turns the place name's CharSequence into the String that
                // AddLocSchedule later writes.
                placeName = String.valueOf(place.getName());
                // The field shows the address while placeName stores the name, so what the user
                // sees differs from what is saved in the place-name slot.
                locationEdit.setText(place.getAddress());
                placeLatitude = place.getLatLng().latitude;
                placeLongitude = place.getLatLng().longitude;
            }
        }
        pickerOpen = false;
    }

    /**
     * Wires every control on the location sheet; Initialize calls it once after the views are
     * found.
     */
    public void onLocClickInitialize() {
        locationCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        locationAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddLocSchedule();
            }
        });

        repeatCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox state is copied on every change, so AddLocSchedule reads this field
                // rather than the view.
                repeat = isChecked;
            }
        });

        locationModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built for each tap, so a choice only replaces locationMode when
                // the user picks an item.
                onLocModeCreateDialog().show();
            }
        });

        locationEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap fires both the touch listener and the click listener, and touch fires for
                // down and up. This flag lets only the first of them launch the picker.
                // onActivityResult, or a picker that cannot start, clears it.
                if (!pickerOpen) {
                    pickerOpen = true;
                    try {
                        // build may throw either Play services exception before any activity
                        // starts; clearing the flag in each catch lets a later tap try again.
                        activity.startActivityForResult(placePickerBuilder.build(activity), placeRequestCode);
                    } catch (GooglePlayServicesRepairableException e) {
                        pickerOpen = false;
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        pickerOpen = false;
                        e.printStackTrace();
                    }
                }
            }
        });

        // Returns false so the touch still reaches the EditText's own handling and its click
        // listener, which then finds pickerOpen already set.
        locationEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!pickerOpen) {
                    pickerOpen = true;
                    try {
                        activity.startActivityForResult(placePickerBuilder.build(activity), placeRequestCode);
                    } catch (GooglePlayServicesRepairableException e) {
                        pickerOpen = false;
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        pickerOpen = false;
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Maps the tapped index to a stored mode: 0 is Sound, 1 is Vibrate and any other index is
     * Silent. The strings therefore depend on R.array.single_mode listing its items in that order.
     */
    public Dialog onLocModeCreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Mode")
                .setItems(R.array.single_mode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            locationMode = "Sound";
                        } else if (which == 1) {
                            locationMode = "Vibrate";
                        } else {
                            locationMode = "Silent";
                        }
                        locationModeView.setText(locationMode);
                        locationModeTitleView.setText("Mode");
                    }
                });
        return builder.create();
    }

    /**
     * Wires the time sheet. The mode rows and the date and time buttons open dialogs whose
     * callbacks fill the fields that AddTimeSchedule checks.
     */
    private void onTimeClickInitialize() {
        timeModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument picks which dialog onTimeModeDialog builds: 1 sets mode, any other
                // value sets afterMode.
                onTimeModeDialog(1).show();
            }
        });

        timeAfterModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTimeModeDialog(2).show();
            }
        });

        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens at the last accepted date, or at the Initialize snapshot before
                // any pick and after a reset.
                alarm_date_dialog = new DatePickerDialog(activity,datepickerlistener,dyear,dmonth,dday);
                alarm_date_dialog.show();
            }
        });

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true asks for a 24-hour picker, which is why hourOfDay in the
                // listeners runs 0 to 23.
                alarm_start_time_dialog = new TimePickerDialog(activity,starttimepickerlistener,shour,smin,true);
                alarm_start_time_dialog.show();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarm_end_time_dialog = new TimePickerDialog(activity,endtimepickerlistener,ehour,emin,true);
                alarm_end_time_dialog.show();
            }
        });

        timeCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        timeAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTimeSchedule();
            }
        });

    }

    /**
     * Rejects a year before the snapshot, or the snapshot's year with an earlier month. Within the
     * snapshot's month, days from the snapshot day onward pass. A later month or year passes on
     * any day. For example, with a snapshot at month index 4, day 10: index 4, day 9 is rejected;
     * index 4, day 10 passes; index 5, day 1 passes.
     */
    private DatePickerDialog.OnDateSetListener datepickerlistener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            if (year < current_dyear || (year == current_dyear && monthOfYear < current_dmonth)){
                Toast.makeText(activity, R.string.passed_date_time,Toast.LENGTH_SHORT).show();
            }
            else{
                if (year == current_dyear && monthOfYear == current_dmonth){
                    if (monthOfYear == current_dmonth){
                        if (dayOfMonth < current_dday){
                            Toast.makeText(activity, R.string.passed_date_time,Toast.LENGTH_SHORT).show();
                        } else{
                            yyyy_i = year;
                            // picker and Calendar months are both zero-based
                            mm_i = monthOfYear;
                            dd_i = dayOfMonth;
                            dyear = year;
                            // The text shows the one-based month. For example, picking March gives
                            // monthOfYear=2, so mm_i=2, dmonth=2 and the text has 03.
                            dmonth = monthOfYear;
                            dday = dayOfMonth;
                            // The text has a leading space and reads dd-MM-yyyy with the month
                            // made one-based. Day 7 with monthOfYear 10 gives " 07-11-" followed
                            // by the year, and EditTimeSchedule parses that shape back.
                            String date = " " + String.valueOf((dayOfMonth < 10 ? "0" : "") + dayOfMonth) + "-" + String.valueOf(((monthOfYear + 1)<10?"0":"")+(monthOfYear + 1)) + "-" + String.valueOf(year + "");
                            eventDate = date;
                            dateButton.setText(date);
                        }
                    }
                }
                // In the same year and month this test is false, so a date already handled above
                // is not applied twice. A later year passes here even when its month index is
                // below the snapshot's.
                if (monthOfYear > current_dmonth || year > current_dyear){
                    yyyy_i = year;
                    mm_i = monthOfYear;
                    dd_i = dayOfMonth;
                    dyear = year;
                    dmonth = monthOfYear;
                    dday = dayOfMonth;
                    String date = " " + String.valueOf((dayOfMonth < 10 ? "0" : "") + dayOfMonth) + "-" + String.valueOf(((monthOfYear + 1)<10?"0":"")+(monthOfYear + 1)) + "-" + String.valueOf(year + "");
                    eventDate = date;
                    dateButton.setText(date);
                }
            }
        };
    };

    /**
     * True when the accepted date is after the day captured in Initialize, so that any time on it
     * is still ahead.
     */
    private boolean laterDate() {
        // Packs each date into one comparable number; months and days are below 100, so they never
        // overlap. In the same year, month index 2 day 5 gives 205 against 204 for index 2 day 4,
        // so the date counts as later.
        return eventDate != null && yyyy_i * 10000 + mm_i * 100 + dd_i > current_dyear * 10000 + current_dmonth * 100 + current_dday;
    }

    /**
     * On a later date any start time is accepted. Otherwise the start time is checked against the
     * hour and minute captured in Initialize: an earlier hour is rejected, and the same hour needs
     * a minute no earlier than current_smin.
     */
    private TimePickerDialog.OnTimeSetListener starttimepickerlistener
            = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // With a snapshot at 14:20 and no later date, 14:19 is rejected and 14:20 is accepted.
            // On a later date this branch is skipped, and the next test accepts any time.
            if (hourOfDay == current_shour && !laterDate()){
                if (minute < current_smin){
                    Toast.makeText(activity, R.string.select_correct_time,Toast.LENGTH_SHORT).show();
                }
                else{
                    shour = hourOfDay;
                    smin = minute;

                    String timeSet = "";
                    if (shour >= 12)
                        timeSet = "PM";
                    else
                        timeSet = "AM";

                    // The hour stays in 24-hour form with AM or PM appended: 14 and 5 give " 14:05
                    // PM", and 9 and 30 give " 09:30 AM".
                    String starttime = " " + String.valueOf((hourOfDay < 10 ? "0" : "") + hourOfDay) + ":" + String.valueOf(((minute)<10?"0":"")+(minute)) + " " + timeSet;
                    startTime = starttime;
                    startTimeButton.setText(starttime);

                    sthour_i = hourOfDay;
                    stmin_i = minute;
                }
            }
            else if (hourOfDay > current_shour || laterDate()){
                shour = hourOfDay;
                smin = minute;

                String timeSet = "";
                if (shour >= 12)
                    timeSet = "PM";
                else
                    timeSet = "AM";

                String starttime = " " + String.valueOf((hourOfDay < 10 ? "0" : "") + hourOfDay) + ":" + String.valueOf(((minute)<10?"0":"")+(minute)) + " " + timeSet;
                startTime = starttime;
                startTimeButton.setText(starttime);

                sthour_i = hourOfDay;
                stmin_i = minute;
            }
            else{
                Toast.makeText(activity, R.string.select_correct_time,Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * An end time at or before the accepted start time is rejected outright; on a later date any
     * other end time is accepted. Accepted values set ethour_i and etmin_i for the end Calendar.
     */
    private TimePickerDialog.OnTimeSetListener endtimepickerlistener
            = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Before any start is accepted, sthour_i and stmin_i are 0, so these two checks reject
            // only 00:00.
            if (hourOfDay < sthour_i){
                Toast.makeText(activity, R.string.select_correct_end_time,Toast.LENGTH_SHORT).show();
            }
            else if (hourOfDay == sthour_i && minute <= stmin_i){
                Toast.makeText(activity, R.string.end_time_error,Toast.LENGTH_SHORT).show();
            }
            else{
                // This applies only on the snapshot's own day and hour. An end minute must be past
                // the start minute and no earlier than the snapshot minute, and the end-time error
                // takes priority when both fail.
                if (hourOfDay == current_ehour && !laterDate()){
                    if (minute < current_emin || minute <= stmin_i){
                        if (minute <= stmin_i){
                            Toast.makeText(activity, R.string.end_time_error,Toast.LENGTH_SHORT).show();
                        } else{
                            Toast.makeText(activity, R.string.select_correct_time,Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (minute >= current_emin){
                        ehour = hourOfDay;
                        emin = minute;

                        String timeSet = "";
                        if (ehour >= 12)
                            timeSet = "PM";
                        else
                            timeSet = "AM";

                        // Same format as the start text, for example " 15:45 PM", and
                        // EditTimeSchedule splits it the same way.
                        String endtime = " " + String.valueOf((hourOfDay < 10 ? "0" : "") + hourOfDay) + ":" + String.valueOf(((minute)<10?"0":"")+(minute)) + " " + timeSet;
                        endTime = endtime;
                        endTimeButton.setText(endtime);

                        ethour_i = hourOfDay;
                        etmin_i = minute;
                    }
                }
                else if (hourOfDay > current_shour || laterDate()){
                    ehour = hourOfDay;
                    emin = minute;

                    String timeSet = "";
                    if (ehour >= 12)
                        timeSet = "PM";
                    else
                        timeSet = "AM";

                    String endtime = " " + String.valueOf((hourOfDay < 10 ? "0" : "") + hourOfDay) + ":" + String.valueOf((minute<10?"0":"")+(minute)) + " " + timeSet;
                    endTime = endtime;
                    endTimeButton.setText(endtime);

                    ethour_i = hourOfDay;
                    etmin_i = minute;
                }
                else{
                    Toast.makeText(activity, R.string.select_correct_time,Toast.LENGTH_SHORT).show();
                }
            }
        };
    };

    /**
     * The checks run in order (name, then place, then mode), and only the first missing value is
     * reported.
     */
    public void AddLocSchedule() {
        if (locationNameEdit.getText()==null || (locationNameEdit.getText()!=null && locationNameEdit.getText().toString().length()==0)){
            Toast.makeText(activity, "Enter Location/Event Name",Toast.LENGTH_SHORT).show();
        }
        else if (placeName == null){
            Toast.makeText(activity, "Add Event Location",Toast.LENGTH_SHORT).show();
        } else if (locationMode == null){
            Toast.makeText(activity, "Select Profile Mode",Toast.LENGTH_SHORT).show();
        } else{
            // In edit mode the existing key is reused so setValue overwrites that record.
            // Otherwise push() makes a new unique key under the user's node, and no data is
            // written until the setValue below.
            String key = editornotstring != null ? keystring : databaseReference.child("Users_Location_Scheduler").child(mAuth.getUid()).push().getKey();
            Users_Location_Scheduler users_Location_Scheduler = new Users_Location_Scheduler(
                    key,
                    locationNameEdit.getText().toString(),
                    placeName,
                    placeLatitude,
                    placeLongitude,
                    locationMode,
                    repeat
            );
            // No completion listener is attached, so the toast and sheet reset below run without
            // waiting for the write to finish.
            databaseReference.child("Users_Location_Scheduler").child(mAuth.getUid()).child(key).setValue(users_Location_Scheduler);

            analytics.setUserProperty("user_type", "location_scheduler");

            // Only a new schedule updates the host's tokens and shows the interstitial; an edit
            // just reports the change.
            if (editornotstring != null){
                Toast.makeText(activity, "Schedule Editted",Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(activity, R.string.alarm_added,Toast.LENGTH_SHORT).show();
                ((MainSchedulerActivity)activity).menuTokenAds.updateTokens();
                ((MainSchedulerActivity)activity).showInterstitial();
            }

            location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            // Resetting after the sheet hides also ends edit mode, so the next save creates a new
            // record.
            resetLocSchedule();

        }
    }

    /**
     * Every displayed value must be chosen or carried over from EditTimeSchedule, and the end must
     * come after the start (a start picked again later may pass it). The first failing check stops
     * the save with its toast.
     */
    public void AddTimeSchedule() {
        if (timeNameEdit.getText() == null || (timeNameEdit.getText()!= null && timeNameEdit.getText().toString().length()==0)){
            Toast.makeText(activity, "Enter Name of the Event",Toast.LENGTH_SHORT).show();
        }
        else if (mode == null){
            Toast.makeText(activity, "Select Mode",Toast.LENGTH_SHORT).show();
        }
        else if (afterMode == null){
            Toast.makeText(activity, "Select After Mode",Toast.LENGTH_SHORT).show();
        }
        else if (eventDate == null){
            Toast.makeText(activity, "Select Date of Event",Toast.LENGTH_SHORT).show();
        }
        else if (startTime == null){
            Toast.makeText(activity, "Select Starting time for Event",Toast.LENGTH_SHORT).show();
        }
        else if (endTime == null){
            Toast.makeText(activity, "Select Ending time for Event",Toast.LENGTH_SHORT).show();
        }
        else if (ethour_i * 60 + etmin_i <= sthour_i * 60 + stmin_i){
            Toast.makeText(activity, R.string.end_time_error,Toast.LENGTH_SHORT).show();
        }
        else{
            Calendar go = Calendar.getInstance();
            // yyyy_i, mm_i and dd_i come from the date picker or EditTimeSchedule, and mm_i is
            // already zero-based as Calendar.set expects. Seconds are set to 0 so the times fall
            // on whole minutes.
            go.set(yyyy_i,mm_i,dd_i,sthour_i,stmin_i,0);
            long startMillis = go.getTimeInMillis();

            Calendar stop = Calendar.getInstance();
            stop.set(yyyy_i,mm_i,dd_i,ethour_i,etmin_i,0);
            long endMillis = stop.getTimeInMillis();

            // Edit mode reuses keystring; otherwise the key is pushed under Users_Scheduler and
            // then also used for the Users_Scheduler_Specifics record, so both records share one
            // key.
            String key = editornotstring != null ? keystring : databaseReference.child("Users_Scheduler").child(mAuth.getUid()).push().getKey();

            Users_Scheduler users_Scheduler = new Users_Scheduler(
                    mode,
                    eventDate,
                    startTime,
                    endTime,
                    key,
                    startMillis,
                    timeNameEdit.getText().toString(),
                    afterMode
            );

            Users_Scheduler_Specifics users_Scheduler_Specifics = new Users_Scheduler_Specifics(
                    key,
                    "",
                    startMillis,
                    endMillis,
                    mode,
                    afterMode
            );

            // The two records go to separate nodes under the same uid and key. They are written
            // one after the other with no transaction, and neither write is awaited.
            databaseReference.child("Users_Scheduler").child(mAuth.getUid()).child(key).setValue(users_Scheduler);
            databaseReference.child("Users_Scheduler_Specifics").child(mAuth.getUid()).child(key).setValue(users_Scheduler_Specifics);

            analytics.setUserProperty("user_type", "time_scheduler");

            if (editornotstring != null){
                Toast.makeText(activity, "Schedule Editted",Toast.LENGTH_SHORT).show();
            } else{
                Toast.makeText(activity, R.string.alarm_added,Toast.LENGTH_SHORT).show();
                ((MainSchedulerActivity)activity).menuTokenAds.updateTokens();
                ((MainSchedulerActivity)activity).showInterstitial();
            }

            time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

            resetTimeSchedule();

        }
    }

    /**
     * Both branches return an unshown dialog that writes the chosen text into a field and onto its
     * row; the caller shows it.
     */
    public Dialog onTimeModeDialog(final int returnId) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (returnId == 1){
            builder.setTitle("Select Mode")
                    .setItems(R.array.alarm_mode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Indexes 0 to 8 map to fixed strings in the order of
                            // R.array.alarm_mode; a higher index leaves mode as it was.
                            if (which == 0) {
                                mode = "Sound";
                            } else if (which == 1) {
                                mode = "Sound/Vibrate";
                            } else if (which == 2) {
                                mode = "Sound/Silent";
                            } else if (which == 3) {
                                mode = "Vibrate";
                            } else if (which == 4) {
                                mode = "Vibrate/Silent";
                            } else if (which == 5) {
                                mode = "Silent/Vibrate";
                            } else if (which == 6) {
                                mode = "Silent";
                            } else if (which == 7) {
                                mode = "Silent/Sound";
                            } else if (which == 8) {
                                mode = "Vibrate/Sound";
                            }
                            timeModeView.setText(mode);
                            timeModeTitleView.setText("Mode");
                        }
                    });
        } else{
            builder.setTitle("Select After Mode")
                    .setItems(R.array.single_mode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same mapping as the location mode dialog: 0 is Sound, 1 is Vibrate
                            // and any other index is Silent.
                            if (which == 0) {
                                afterMode = "Sound";
                            } else if (which == 1) {
                                afterMode = "Vibrate";
                            } else {
                                afterMode = "Silent";
                            }
                            timeAfterModeView.setText(afterMode);
                            timeAfterModeTitleView.setText("Mode");
                        }
                    });
        }
        return builder.create();
    }

    /**
     * Returns the location form to its unfilled state, so AddLocSchedule refuses to save until a
     * name, place and mode are chosen again.
     */
    public void resetLocSchedule(){
        locationNameEdit.setText("");
        locationNameEdit.setText(null);
        locationEdit.setText("Select Location");
        placeName = null;
        locationModeTitleView.setText("Select Mode");
        locationModeView.setText("Click Here");
        locationMode = null;
        repeatCheckBox.setChecked(false);
        editornotstring = null;
        keystring = null;
        repeat = false;
    }

    /**
     * Clears the time form and its edit flags so AddTimeSchedule refuses to save until everything
     * is picked again.
     */
    public void resetTimeSchedule(){
        dateButton.setText("Select Date");
        eventDate = null;
        startTimeButton.setText("Start Time");
        startTime = null;
        endTimeButton.setText("End Time");
        endTime = null;
        timeNameEdit.setText("");
        timeNameEdit.setText(null);
        mode = null;
        afterMode = null;
        editornotstring = null;
        keystring = null;
        timeModeTitleView.setText("Select Mode");
        timeModeView.setText("Click Here");
        timeAfterModeTitleView.setText("Select After Mode");
        timeAfterModeView.setText("Click Here");
        // Moves the dialog seeds back to the Initialize snapshot, so the next date or time dialog
        // opens there instead of at the last pick.
        dyear = current_dyear;
        dmonth = current_dmonth;
        dday = current_dday;
        shour = current_shour;
        smin = current_smin;
        ehour = current_ehour;
        emin = current_emin;
    }

    /**
     * Opens the time sheet in edit mode. The passed strings are shown and stored as they are, so
     * validation passes without picking again, and the times for the millis are read back from
     * them (" dd-MM-yyyy", " HH:mm AM"). The next save overwrites the record at key.
     */
    public void EditTimeSchedule(String key, String name, String date, String starttime, String endtime, String profile, String afterMode) {
        // Splitting on a colon or space turns " 14:05 PM" into 14, 05 and PM, so index 0 is the
        // hour and index 1 the minute. The date splits on hyphens into day, month and year.
        String[] day = date.trim().split("-"), start = starttime.trim().split("[: ]"), end = endtime.trim().split("[: ]");
        dd_i = Integer.parseInt(day[0]);
        // The stored text has a one-based month, so subtracting 1 gives the zero-based index
        // Calendar expects; a month part of 11 gives mm_i = 10.
        mm_i = Integer.parseInt(day[1]) - 1;
        yyyy_i = Integer.parseInt(day[2]);
        sthour_i = Integer.parseInt(start[0]);
        stmin_i = Integer.parseInt(start[1]);
        ethour_i = Integer.parseInt(end[0]);
        etmin_i = Integer.parseInt(end[1]);
        timeNameEdit.setText(name);
        dateButton.setText(date);
        startTimeButton.setText(starttime);
        endTimeButton.setText(endtime);
        timeModeView.setText(profile);
        timeModeTitleView.setText("Mode");
        timeAfterModeView.setText(afterMode);
        timeAfterModeTitleView.setText("Mode");
        // Setting edit mode here makes AddTimeSchedule reuse key and show the edited toast instead
        // of pushing a new record.
        editornotstring = "edit";
        keystring = key;
        eventDate = date;
        startTime = starttime;
        endTime = endtime;
        mode = profile;
        this.afterMode = afterMode;
        time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Fills the location sheet from an existing record and expands it. The address fills
     * placeName, so the non-null check in AddLocSchedule passes without a new pick, and a save
     * then writes that address in the place-name slot.
     */
    public void EditLocSchedule(String key, String name, String address, String profile, boolean repeat) {
        locationNameEdit.setText(name);
        locationEdit.setText(address);
        locationModeTitleView.setText("Mode");
        locationModeView.setText(profile);
        repeatCheckBox.setChecked(repeat);
        this.repeat = repeat;
        // The same shared edit flags as the time sheet, so saving or resetting either sheet ends
        // edit mode.
        editornotstring = "edit";
        keystring = key;
        locationName = name;
        placeName = address;
        locationMode = profile;
        // Expanding fires the sheet callback, which marks the sheet visible and calls showHideFab
        // with 1.
        location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
