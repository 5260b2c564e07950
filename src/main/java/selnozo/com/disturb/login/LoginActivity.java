/*
 * Shows the login screen: it initialises Firebase for this context, hides the title bar, inflates
 * the layout and places a LoginScreenFragment into login_container.
 */
package selnozo.com.disturb.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import selnozo.com.disturb.R;

public class LoginActivity extends FragmentActivity {
    FirebaseAuth firebaseAuth;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the default Firebase app before FirebaseAuth.getInstance is called below.
        FirebaseApp.initializeApp(LoginActivity.this);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_activity);
        firebaseAuth = FirebaseAuth.getInstance();
        //add fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, LoginScreenFragment.newInstance()).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
