/*
 * Runs a screen whose swipe toggle switches a SensorService-backed mode on and off. The toggle is
 * mirrored in shared preferences and, for signed-in users, in the Firebase database. onCreate
 * builds the views through WaverInitializes and, when signed in, asks for Do Not Disturb policy
 * access before onSetup creates the broadcast receiver and wires the controls. Turning the toggle
 * on registers that receiver for SensorService results, and any result it receives runs the off
 * path. WaverFunctions does the token bookkeeping and the stop dialog, while UserInterfaceStates
 * keeps alarmRunning current so ToggleFunction can tell when a running alarm must be stopped
 * first.
 */
package selnozo.com.disturb.waver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import selnozo.com.disturb.R;
import selnozo.com.disturb.foregroundclasses.Constants;
import selnozo.com.disturb.foregroundclasses.SensorService;
import selnozo.com.disturb.gettersetter.Users_Preferences;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.main_menu_screen.TryActivity;
import selnozo.com.disturb.main_menu_screen.TryMainActivity;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.MenuTokenAdsClass;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;

public class WaverActivity extends AppCompatActivity {

    MenuTokenAdsClass menuTokenAds;
    WaverInitializes initializes;
    Users_Profile userProfile;
    Users_Preferences userPreferences;
    BroadcastReceiver requestReceiver;
    /**
     * Display density taken in onCreate, which WaverInitializes passes to the reveal animations.
     */
    float screenDensity;
    WaverFunctions waverFunctions;
    /**
     * Copied from alarm_running_state by the UserInterfaceStates listener; while true for a
     * signed-in user, ToggleFunction shows the stop dialog instead of toggling.
     */
    boolean alarmRunning = false;
    /**
     * Copied from toggle_button_state by the same listener, and reset to false when that database
     * node is missing.
     */
    boolean toggleButtonState = false;
    /**
     * Local toggle state, kept equal to the ToggleButtonState preference by the on and off paths
     * and restored from it in onCreate; onStart and onDestroy use it to decide whether the
     * receiver is registered.
     */
    boolean toggleOn = false;
    /**
     * Read from the profile_mode preference in onCreate, defaulting to 1.
     */
    int profileMode = 1;
    CoordinatorLayout mainContentView;
    Toolbar toolbar;
    FirebaseAnalytics analytics;
    SharedPreferences preferences;
    DatabaseReference database;
    // The one listener UserInterfaceStates keeps, and its path; onDestroy ends it.
    DatabaseReference statesRef;
    ValueEventListener statesListener;
    FirebaseAuth auth;
    /**
     * Keeps repeated ToggleFunction calls from stacking stop dialogs; checkedStatus with a nonzero
     * state clears it when either dialog button is pressed.
     */
    boolean stopDialogShown = false;
    /**
     * Set by the floating button listeners in WaverInitializes; while either is true,
     * onBackPressed closes that panel instead of leaving.
     */
    boolean switchExpanded = false;
    boolean modeExpanded = false;
    /**
     * True when the activity was started with the first_run action; onBackPressed then opens the
     * screen named by the prev_activity extra.
     */
    boolean firstRun = false;


    /**
     * On path: shows the running indicator and persists the toggle locally. With signedIn 1 it
     * also writes toggle_button_state true and calls updateProTokens with 1, which charges nothing
     * and only downgrades a pro work mode when no tokens are left. Registering the receiver here
     * means a later SensorService result runs OnUncheckedMethod. requestReceiver from onSetup and
     * menuTokenAds must already exist.
     */
    public void OnCheckedMethods(int signedIn) {

        initializes.running_status.setVisibility(View.VISIBLE);
        toggleOn = true;
        preferences.edit().putBoolean("ToggleButtonState", true).apply();

        if (signedIn == 1) {

            database.child("Users_Preferences").child(auth.getCurrentUser().getUid()).child("toggle_button_state").setValue(true);
            waverFunctions.updateProTokens(database, auth.getCurrentUser().getUid(), 1);
        }

        LocalBroadcastManager.getInstance(WaverActivity.this).registerReceiver(requestReceiver, new
                IntentFilter(SensorService.RECIEVER_RESULT));

        initializes.resetLayout();
        menuTokenAds.loadInteInterstitialAd(true, 0);

    }

    /**
     * Off path, the mirror of OnCheckedMethods. With signedIn 1, updateProTokens receives 0, and
     * this is where a pro token is charged. It is also what requestReceiver runs whenever
     * SensorService reports a result.
     */
    public void OnUncheckedMethod(int signedIn) {

        if (signedIn == 1) {

            database.child("Users_Preferences").child(auth.getCurrentUser().getUid()).child("toggle_button_state").setValue(false);
            waverFunctions.updateProTokens(database, auth.getCurrentUser().getUid(), 0);

        }

        // Stops SensorService results from reaching requestReceiver while the toggle is off;
        // onStart registers it again only when toggleOn is true.
        LocalBroadcastManager.getInstance(WaverActivity.this).unregisterReceiver(requestReceiver);

        initializes.running_status.setVisibility(View.INVISIBLE);
        toggleOn = false;
        preferences.edit().putBoolean("ToggleButtonState", false).apply();
        menuTokenAds.loadInteInterstitialAd(true, 0);
        initializes.resetLayout();

    }


    /**
     * On Android N and later, onSetup waits until notification policy access is granted. The
     * dialog's Allow button opens the settings screen, and onActivityResult calls back here, so
     * the check repeats until access is granted or the user leaves. Below N, no access check is
     * made and onSetup runs at once.
     */
    public void PermissionCheck() {


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N &&
                !notificationManager.isNotificationPolicyAccessGranted()) {

            PermissionDialog().show();

        } else {

            onSetup();
        }

    }


    public AlertDialog.Builder PermissionDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.permission_string))
                .setCancelable(false)
                .setMessage(getString(R.string.do_not_disturb_string))
                .setPositiveButton(getString(R.string.allow_string), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // When reached from PermissionCheck, which shows this dialog only on N and
                        // later, this check always holds.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // Request code 101 is not inspected; onActivityResult rechecks access
                            // for any result.
                            startActivityForResult(intent, 101);


                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.leave_string), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Leave closes the screen, because onSetup never runs without access.
                        finish();

                    }
                });

        return builder;

    }


    /**
     * Routes to the on or off path; only the on path first sets the user_type analytics property
     * to waver.
     */
    public void ToggleClicks(boolean checked, int userState) {

        if (checked) {

            analytics.setUserProperty("user_type", "waver");
            OnCheckedMethods(userState);

        } else {

            OnUncheckedMethod(userState);

        }

    }

    /**
     * Sends STARTFOREGROUND_ACTION to SensorService on every call, whichever way checked points,
     * and then picks a path. Signed-out users toggle with state 0. Signed-in users toggle with
     * state 1 only while alarmRunning is false. Otherwise the stop dialog from WaverFunctions is
     * shown once, until one of its buttons resets stopDialogShown, and checked is dropped without
     * toggling.
     */
    public void ToggleFunction(boolean checked) {

        Intent intent = new Intent(WaverActivity.this, SensorService.class);
        intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        startService(intent);

        if (auth.getCurrentUser() == null) {

            ToggleClicks(checked, 0);

        } else if (!alarmRunning) {

            ToggleClicks(checked, 1);

        } else {

            if (stopDialogShown == false) {
                waverFunctions.onCreateDialog(auth.getCurrentUser().getUid()).show();
                stopDialogShown = true;
            }

        }
    }

    /**
     * Keeps toggleButtonState and alarmRunning in step with the database through a persistent
     * listener, which replaces the one of the previous call.
     */
    public void UserInterfaceStates() {

        if (statesListener != null) statesRef.removeEventListener(statesListener);
        statesRef = database.child("Users_Preferences").child(auth.getCurrentUser().getUid());
        statesListener = statesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A missing node is treated as first use: both flags are set false and written
                // back, which creates the node and fires this listener again, this time with data.
                if (dataSnapshot.exists()) {

                    Users_Preferences usersPreferences = dataSnapshot.getValue(Users_Preferences.class);
                    toggleButtonState = usersPreferences.getToggle_button_state();
                    alarmRunning = usersPreferences.getAlarm_running_state();

                } else {

                    alarmRunning = false;
                    toggleButtonState = false;
                    database.child("Users_Preferences").child(auth.getCurrentUser().getUid()).child("alarm_running_state").setValue(alarmRunning);
                    database.child("Users_Preferences").child(auth.getCurrentUser().getUid()).child("toggle_button_state").setValue(toggleButtonState);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * With userState 0 this forwards to ToggleFunction. Any other value only clears
     * stopDialogShown so the stop dialog can appear again, and both of that dialog's buttons pass
     * 1.
     */
    public void checkedStatus(boolean checked, int userState) {

        if (userState == 0) {

            ToggleFunction(checked);

        } else {

            stopDialogShown = false;
        }
    }


    /**
     * Creates requestReceiver before wiring the controls, so it must run before any toggle; it is
     * reached only through PermissionCheck. Each SensorService result runs the off path with 1 or
     * 0, depending on whether a user is signed in at that moment.
     */
    public void onSetup() {
        requestReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                int userState;

                if (auth.getCurrentUser() == null) {
                    userState = 0;
                } else {
                    userState = 1;
                }
                OnUncheckedMethod(userState);
            }
        };

        initializes.onSetup();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        PermissionCheck();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.waver_activity_layout);

        toolbar = findViewById(R.id.waver_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        auth = FirebaseAuth.getInstance();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        initializes = new WaverInitializes(this);
        initializes.Initiliaze();

        toggleOn = preferences.getBoolean("ToggleButtonState", false);
        screenDensity = getResources().getDisplayMetrics().density;

        // The action is null-checked first, because a launch without an action would make equals
        // throw.
        if (getIntent().getAction() != null) {

            if (getIntent().getAction().equals("first_run")) {

                firstRun = true;

            }

        }

        profileMode = preferences.getInt("profile_mode", 1);
        mainContentView = findViewById(R.id.main_content_coordinateView);

        userProfile = new Users_Profile();
        userPreferences = new Users_Preferences();
        waverFunctions = new WaverFunctions(this, preferences);

        if (auth.getCurrentUser() != null) {

            database = FirebaseInitializingClass.getDatabase().getReference();

            // PermissionCheck can run onSetup before menuTokenAds is created on the next line; the
            // listeners onSetup installs read menuTokenAds only when clicked.
            PermissionCheck();
            menuTokenAds = new MenuTokenAdsClass(this, auth, database);

            // waver_first_run defaults to true, so the tap guide shows once and the flag is then
            // stored as false.
            if (preferences.getBoolean("waver_first_run", true)) {

                WaverActivityTaps.showTaps(this);
                preferences.edit().putBoolean("waver_first_run", false).apply();

            }

            analytics = FirebaseAnalytics.getInstance(this);

        } else {

            SignInCoinInternetFunction.loadSnackBar(this, mainContentView);

        }

    }

    @Override
    public void onPause() {

        initializes.resetLayout();

        super.onPause();

    }


    @Override
    public void onResume() {

        // Each time the screen comes back, the swipe control returns to its centred, untouched
        // state.
        initializes.resetLayout();

        super.onResume();

    }

    @Override
    public void onStart() {

        // Restores the running indicator and re-registers the receiver from the toggle state
        // persisted in onCreate; a registration still held from before is dropped first.
        if (toggleOn) {

            initializes.running_status.setVisibility(View.VISIBLE);
            LocalBroadcastManager.getInstance(WaverActivity.this).unregisterReceiver(requestReceiver);
            LocalBroadcastManager.getInstance(WaverActivity.this).registerReceiver(requestReceiver, new
                    IntentFilter(SensorService.RECIEVER_RESULT));

        } else {

            initializes.resetLayout();

        }

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * An open mode or switch panel is closed by clicking its own button, which flips the flag
     * back, before back can leave. Otherwise, after a first run, the screen named by the
     * prev_activity extra (TryActivity, else TryMainActivity) is started with CLEAR_TOP and the
     * action third; super.onBackPressed still runs after finish.
     */
    @Override
    public void onBackPressed() {

        if (modeExpanded) {

            initializes.main_floating_mode_select.performClick();

        } else if (switchExpanded) {

            initializes.main_floating_switch_select.performClick();

        } else {

            if (firstRun) {


                Intent intent;
                if (getIntent().getStringExtra("prev_activity").equals("TryActivity")) {

                    intent = new Intent(this, TryActivity.class);

                } else {

                    intent = new Intent(this, TryMainActivity.class);

                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction("third");
                startActivity(intent);

                finish();

            }

            super.onBackPressed();

        }

    }

    /**
     * Unregisters the receiver only when toggleOn says it was registered, then detaches the
     * database listener and lets menuTokenAds clear its pro values. The two null guards cover
     * signed-out users, for whom those fields stayed null.
     */
    @Override
    public void onDestroy() {


        if (toggleOn) {

            initializes.resetLayout();
            LocalBroadcastManager.getInstance(WaverActivity.this).unregisterReceiver(requestReceiver);

        } else {

            initializes.resetLayout();

        }
        if (statesListener != null) statesRef.removeEventListener(statesListener);
        if (menuTokenAds != null) menuTokenAds.removeProValues();

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // menuTokenAds and the database exist only when signed in at onCreate.
        if (auth.getCurrentUser() != null && menuTokenAds != null) {

            menuTokenAds.onPrepareOptionsMenu(menu, 0);
            // Each menu preparation attaches the states listener again; UserInterfaceStates drops
            // the previous one first, so only one stays active.
            UserInterfaceStates();

        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // As in onPrepareOptionsMenu: menuTokenAds exists only when signed in at onCreate (the up
        // arrow comes here too).
        if (menuTokenAds != null) {

            menuTokenAds.onOptionsItemSelected(item, mainContentView);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows modeText as the current work mode; nothing is stored in preferences here.
     */
    public void updateRunningMode(String modeText) {

        initializes.mode_textView.setText(modeText);

    }
}
