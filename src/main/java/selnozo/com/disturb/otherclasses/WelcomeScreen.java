package selnozo.com.disturb.otherclasses;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;

import selnozo.com.disturb.R;
import selnozo.com.disturb.login.LoginActivity;

/**
 * First-run screen, opened by SplashScreen while "first_run" is "first". Sign In opens the login
 * screen, which comes back through the splash to the menu; Skip goes straight to the menu.
 */
public class WelcomeScreen extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome_screen);

        findViewById(R.id.welcome_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WelcomeScreen.this, LoginActivity.class));
                finish();
            }
        });

        findViewById(R.id.welcome_skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeScreen.this, SplashScreen.class);
                intent.setAction("skip");
                startActivity(intent);
                finish();
            }
        });
    }
}
