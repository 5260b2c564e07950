package selnozo.com.disturb.otherclasses;

import com.google.firebase.database.FirebaseDatabase;

/**
 * The one FirebaseDatabase that every caller shares.
 */
public class FirebaseInitializingClass {

    public static FirebaseDatabase getDatabase() {
        return FirebaseDatabase.getInstance();
    }
}
