/*
 * Launch activity that shows the splash layout, fades three dots in and out, then chooses the next
 * screen. The intent action "skip" goes straight to TryActivity. For a signed-in user, a Remote
 * Config fetch runs alongside the animation, and its flag sets useSubsActivity. When the animation
 * ends, startSelect sends first-run users to WelcomeScreen and others to TryMainActivity or
 * TryActivity. The flag is read only at that moment, so a fetch that finishes later does not
 * affect the choice.
 */
package selnozo.com.disturb.otherclasses;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.Window;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import selnozo.com.disturb.R;
import selnozo.com.disturb.main_menu_screen.TryActivity;
import selnozo.com.disturb.main_menu_screen.TryMainActivity;

//Magic Assistance While the application launches
public class SplashScreen extends Activity {
    AppCompatImageView ringImage, vibrateImage, silentImage, dot1Image, dot2Image,dot3Image;
    SharedPreferences sharedPreferences;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Stays false for signed-out users and for fetches that have not completed before the
     * animation ends; in both cases TryActivity is chosen.
     */
    boolean useSubsActivity = false;

    public void FetchConfig() {
        // Cached values are reused for 3600 seconds, or refetched every time in developer mode.
        // initializeRemoteConfig turns developer mode off, so 3600 applies on that path.
        long cacheExpiration = 3600L;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if(task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                // Read even when the fetch fails, so the value comes from the last activated
                // config or the remote_config_defaults defaults.
                useSubsActivity=remoteConfig.getBoolean("main_activty_with_subs");
            }
        });
    }

    public Action getIndexApiAction() {
        // Used by both onStart and onStop, so start and end describe the same action.
        return Actions.newView("Waver", "https://app.example/link");
    }

    public void initializeRemoteConfig(FirebaseAuth mAuth) {
        if (mAuth.getCurrentUser() != null) {
            // The settings and defaults are applied before FetchConfig, so getBoolean has a
            // default even if nothing is fetched.
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            remoteConfig.setConfigSettings(remoteConfigSettings);
            remoteConfig.setDefaults(R.xml.remote_config_defaults);
            FetchConfig();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);
        // The "skip" action bypasses the preferences, the views and the animation; the return
        // keeps the animation from starting.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("skip")) {
                startCustomActivity(TryActivity.class);
                return;
            }
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        ringImage = findViewById(R.id.splash_ring_img);
        vibrateImage = findViewById(R.id.splash_vibrate_img);
        silentImage = findViewById(R.id.splash_silent_img);
        dot1Image = findViewById(R.id.splash_img_dot1);
        dot2Image = findViewById(R.id.splash_img_dot2);
        dot3Image = findViewById(R.id.splash_img_dot3);
        if (mAuth.getCurrentUser() != null) {
            initializeRemoteConfig(mAuth);
        }
        // Values run from 0 to 1. With 300 ms, REVERSE and a repeat count of 3, there are four
        // passes (0→1→0→1→0), about 1200 ms in total, before startSelect runs.
        ValueAnimator va = ValueAnimator.ofFloat(0,1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dot1Image.setAlpha((float)animation.getAnimatedValue());
                dot2Image.setAlpha((float)animation.getAnimatedValue());
                dot3Image.setAlpha((float)animation.getAnimatedValue());
            }
        });
        va.setDuration(300);
        va.setRepeatMode(ValueAnimator.REVERSE);
        va.setRepeatCount(3);
        va.start();
        // Added after start(), but the end event comes later, so startSelect still runs once.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                startSelect();
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FirebaseUserActions.getInstance().start(getIndexApiAction());
    }

    @Override
    public void onStop() {
        FirebaseUserActions.getInstance().end(getIndexApiAction());
        super.onStop();
    }

    public void startCustomActivity(Class className) {
        Intent intent = new Intent(SplashScreen.this, className);
        // Clears the activities above the target if it is already in the task, and finish() below
        // removes the splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (getIntent().getAction() != null) {
            // A "push_action" launch forwards its "action" string extra to the next screen.
            if (getIntent().getAction().equals("push_action")) {
                intent.putExtra("action", getIntent().getStringExtra("action"));
            }
        }
        // Every screen launched from here gets the action "second".
        intent.setAction("second");
        startActivity(intent);
        finish();
    }

    public void startSelect() {
        // A missing first_run value reads as "first", which sends the user to WelcomeScreen.
        if (sharedPreferences.getString("first_run", "first").equals("first")) {
            Intent i = new Intent(SplashScreen.this, WelcomeScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        } else {
            if (useSubsActivity) {
                startCustomActivity(TryMainActivity.class);
            } else {
                startCustomActivity(TryActivity.class);
            }
        }
    }
}
