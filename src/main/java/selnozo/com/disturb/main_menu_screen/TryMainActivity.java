/*
 * Main menu screen that shows a single-column menu list or, when the stored toggle is on and the
 * launch action is not "third", opens WaverActivity with prev_activity "TryMainActivity". onCreate
 * loads the layout, preferences and launch intent, and RunType chooses the path. startIt then sets
 * up remote config, the menu adapter, the signed-in user's services and profile listener, and a
 * delayed rating prompt. The profile listener mirrors pro_tokens and pro_user, creates a record
 * with 10 tokens when none exists, and applies a notification reward.
 */
package selnozo.com.disturb.main_menu_screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Window;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import selnozo.com.disturb.R;
import selnozo.com.disturb.foregroundclasses.Constants;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.location_scheduler.LocationForegroundService;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.RatingDialog;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;
import selnozo.com.disturb.shake.ShakeBroadcastReceiver;
import selnozo.com.disturb.time_scheduler.TimeSchedulerService;
import selnozo.com.disturb.waver.WaverActivity;
import selnozo.com.disturb.waver.WaverFunctions;

public class TryMainActivity extends FragmentActivity {
    CoordinatorLayout contentCoordinator;
    RecyclerView menusRecycler;
    SharedPreferences prefs;
    Intent launchIntent;
    FirebaseAuth auth;
    FirebaseAuth.AuthStateListener authListener;
    /**
     * Stored "ToggleButtonState" preference; true sends RunType to WaverActivity unless the launch
     * action is "third".
     */
    boolean toggleButtonState;
    RatingDialog ratingDialog;
    DatabaseReference databaseRef;
    // The profile listener of ProValues and its path; onDestroy ends it.
    DatabaseReference profileRef;
    ValueEventListener profileListener;
    WaverFunctions waverFunctions;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Holds 1 until the profile listener delivers pro_tokens.
     */
    long proTokens = 1;
    /**
     * The ad flags change only in the FetchConfig callback, so they read false before that fetch
     * completes.
     */
    boolean proUser = false, showAds = false, showInterstitials = false;

    /**
     * Cache lifetime is 3600 seconds, or 0 in developer mode to force a fetch; needs remoteConfig
     * from initializeRemoteConfig.
     */
    public void FetchConfig() {
        long cacheExpiration = 3600;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(TryMainActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                // Read whatever the fetch result, so on failure the last activated values or the
                // XML defaults apply.
                showAds = remoteConfig.getBoolean("show_ads");
                showInterstitials = remoteConfig.getBoolean("show_interstitials");
            }
        });
    }

    public void Initialize() {
        // Set before UserDetail because ProValues derives its profile path from databaseRef.
        databaseRef = FirebaseInitializingClass.getDatabase().getReference();
        waverFunctions = new WaverFunctions(TryMainActivity.this, prefs);
        UserDetail();
    }

    public void NotificationReward() {
        //Rewarding User
        if (getIntent().getExtras() != null && (getIntent().getStringExtra("action") != null)) {
            if (getIntent().getStringExtra("action").equals("reward")) {
                // Example: 10 stored tokens become 15. The write re-fires the profile listener,
                // which calls here again, where the action is now "ok" and nothing more is
                // granted.
                FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                        .child("pro_tokens").setValue(proTokens + 5);
                launchIntent.putExtra("action", "ok");
            }
        }
    }

    public void ProValues() {
        final DatabaseReference userProfile = databaseRef.child("Users_Profile");
        // Only reached after UserDetail confirmed a signed-in user, so getUid has a user to read.
        profileRef = userProfile.child(auth.getCurrentUser().getUid());
        // Fires on every change to the profile, including the writes below and the reward write,
        // until onDestroy removes it.
        profileListener = profileRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Users_Profile usersProfile;
                    usersProfile = dataSnapshot.getValue(Users_Profile.class);
                    proTokens = usersProfile.getPro_tokens();
                    proUser = usersProfile.getPro_user();
                } else {
                    // No record yet: the local defaults of 10 tokens and non-pro are set and
                    // written, and the write triggers this listener again with data.
                    proTokens = 10;
                    proUser = false;
                    databaseRef.child("Users_Profile")
                            .child(auth.getCurrentUser().getUid())
                            .child("pro_tokens")
                            .setValue(10);
                    databaseRef.child("Users_Profile")
                            .child(auth.getCurrentUser().getUid())
                            .child("pro_user")
                            .setValue(false);
                }
                // Called after either branch, so the reward adds to the latest token count.
                NotificationReward();
            }

            // Read errors are dropped and the mirrored values stay as they were.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void RecyclerViewInitialization() {
        //Initializing menu adapter
        menusRecycler = findViewById(R.id.main_menus_recyclerview);
        // One vertical column, so menu items stack as a list.
        menusRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // The adapter is not kept in a field; nothing else here needs it.
        menusRecycler.setAdapter(new CustomMenuRecyclerAdapter(TryMainActivity.this, auth));
    }

    /**
     * Assigns auth, which onStart and onDestroy use, and relies on onCreate having set
     * launchIntent and toggleButtonState.
     */
    public void RunType() {
        auth = FirebaseAuth.getInstance();
        // Empty callback, only registered in onStart and unregistered in onStop and onDestroy.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            }
        };

        //checking for first startup or not
        if (!toggleButtonState || (launchIntent.getAction() != null && launchIntent.getAction().equals("third"))) {
            startIt();
        } else {
            // On this path startIt is skipped, leaving databaseRef, profileListener and
            // ratingDialog null.
            Intent intent = new Intent(TryMainActivity.this, WaverActivity.class);
            intent.setAction("first_run");
            intent.putExtra("prev_activity", "TryMainActivity");
            startActivity(intent);
        }
    }

    public void UserDetail() {
        // Without a signed-in user no services start and no profile listener is attached.
        if (auth.getCurrentUser() != null) {
            //Time schedule service
            startTimeScheduleService();
            //Location service
            startLocationScheduleService();
            //Shake service
            startShakeService();
            ProValues();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);

        // Has to precede setContentView, which throws if a window feature is requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
        setContentView(R.layout.main_activity_subtitle);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        toggleButtonState = prefs.getBoolean("ToggleButtonState", false);
        // Read later by RunType for its action and rewritten by NotificationReward.
        launchIntent = getIntent();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        //Initializing App Id for ADS
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        //Initializing Firebase Auth
        RunType();
    }

    @Override
    protected void onDestroy() {
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
        // profileListener is null when startIt was skipped or the user was signed out.
        if (profileListener != null) profileRef.removeEventListener(profileListener);

        // Dismissed before destruction so the dialog window does not leak.
        if (ratingDialog != null && ratingDialog.isShowing()) {
            ratingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        auth.addAuthStateListener(authListener);
        // Paired with the end call in onStop using an equal view action.
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Call end() method when your Activity stops.
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        if (authListener != null) {
            auth.removeAuthStateListener(authListener);
        }
    }

    /**
     * Returns a new view action with the fixed title and URL each time.
     */
    public Action getIndexApiAction() {
        final String TITLE = "Main";
        final String URL = "https://app.example/main";
        return Actions.newView(TITLE, URL);
    }

    public void initializeRemoteConfig() {
        // remoteConfig is only created for a signed-in user, and FetchConfig is only called from
        // here.
        if (auth.getCurrentUser() != null) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            remoteConfig.setConfigSettings(configSettings);
            // These defaults are what getBoolean returns until a fetched config is activated.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            FetchConfig();
        }
    }

    public void startIt() {
        //Locking Screen Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Needed as the parent view for the sign-in snackbar.
        contentCoordinator = findViewById(R.id.main_content_coordinateView);
        if (auth.getCurrentUser() == null) {
            SignInCoinInternetFunction.loadSnackBar(TryMainActivity.this, TryMainActivity.this.contentCoordinator);
        }

        // Initializing remote config
        initializeRemoteConfig();

        //implementing Recyclerview
        RecyclerViewInitialization();

        //Initializing
        Initialize();


        //Rate my app rating bar dialog
        ratingDialog = new RatingDialog(TryMainActivity.this);
        // Tied to the main thread, so the delayed runnable can show the dialog.
        final Handler handler = new Handler();

        //Show after 5 starts of app
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While "rated" is false, stored starts 0 to 3 are raised to 1 to 4. At stored 4
                // the dialog shows and the count stays 4, so the dialog returns on every later
                // start.
                if (!prefs.getBoolean("rated", false)) {
                    if (prefs.getInt("app_start", 0) + 1 == 5) {
                        ratingDialog.show();

                    } else {
                        prefs.edit().putInt("app_start", prefs.getInt("app_start", 0) + 1).apply();
                    }
                }
            }
        }, 200L);
    }

    public void startLocationScheduleService() {
        // Started each time startIt runs for a signed-in user.
        Intent locationIntent = new Intent(TryMainActivity.this, LocationForegroundService.class);
        startService(locationIntent);
    }

    public void startShakeService() {
        // Sent as an explicit broadcast to ShakeBroadcastReceiver rather than started as a
        // service.
        Intent shakeIntent = new Intent(TryMainActivity.this, ShakeBroadcastReceiver.class);
        sendBroadcast(shakeIntent);
    }

    public void startTimeScheduleService() {
        Intent intent = new Intent(TryMainActivity.this, TimeSchedulerService.class);
        // Carries STOPFOREGROUND_ACTION; its effect depends on TimeSchedulerService.
        intent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        startService(intent);
    }
}
