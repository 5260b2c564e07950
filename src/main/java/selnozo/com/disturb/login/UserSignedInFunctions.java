/*
 * After a sign-in, resets two state flags for the user in the database and leaves the login
 * activity.
 */
package selnozo.com.disturb.login;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.database.DatabaseReference;

import selnozo.com.disturb.otherclasses.SplashScreen;

public class UserSignedInFunctions {
    String userId;
    DatabaseReference databaseReference;
    Activity activity;

    public UserSignedInFunctions(String userId, DatabaseReference databaseReference, Activity activity) {
        this.userId = userId;
        this.databaseReference = databaseReference;
        this.activity = activity;
    }

    /**
     * The extra defaults to false. When it is true, the activity only finishes and returns to its
     * caller; otherwise SplashScreen is started first.
     */
    private void nowStartActivity() {
        Boolean fromActivity = activity.getIntent().getBooleanExtra("back_to_activity", false);
        if (!fromActivity) {
            Intent intent = new Intent(activity, SplashScreen.class);
            activity.startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Writes false to toggle_button_state and alarm_running_state under Users_Preferences/<uid>.
     * It moves on without waiting for either write to complete.
     */
    public void PreferenceDatabase() {
        //reset the preference values in the database
        databaseReference.child("Users_Preferences").child(userId).child("toggle_button_state").setValue(false);
        databaseReference.child("Users_Preferences").child(userId).child("alarm_running_state").setValue(false);
        nowStartActivity();
    }
}
