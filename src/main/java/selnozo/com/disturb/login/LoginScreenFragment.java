/*
 * Shows the login screen and wires its Facebook and Google buttons to LoginFunctions after an
 * internet check. onCreateView signs out of Firebase, marks first_run in the default preferences,
 * and builds the shared progress dialog and the auto-managed Google client. A click records
 * loginType, which onActivityResult uses to send the result either to LoginFunctions for Google or
 * to the Facebook CallbackManager. The Google client connects in onStart and onResume and is
 * released in onPause and onStop.
 */
package selnozo.com.disturb.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;

import selnozo.com.disturb.R;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;

public class LoginScreenFragment extends Fragment implements View.OnClickListener {
    AccessToken accessToken;
    CallbackManager callbackManager;
    GoogleApiClient googleApiClient;
    FirebaseAuth firebaseAuth;
    Button facebookCustomLoginButton;
    ProgressDialog progressDialog;
    LoginButton facebookLoginButton;
    Button googleLoginButton;
    AccessTokenTracker accessTokenTracker;
    /**
     * Until Google is chosen, this value sends results to the Facebook CallbackManager.
     */
    String loginType = "null";
    SharedPreferences preferences;
    LoginFunctions loginFunctions;
    CoordinatorLayout coordinateLayout;
    FragmentManager fragmentManager;
    TextView privacyPolicyTextView;
    View rootView;

    public static LoginScreenFragment newInstance() {
        Bundle args = new Bundle();
        LoginScreenFragment fragment = new LoginScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run after progressDialog is created in onCreateView. It is not cancelable, so the user
     * cannot dismiss it while sign-in runs.
     */
    public ProgressDialog LoginProgress() {
        progressDialog.setMessage(getString(R.string.please_wait_dialog_text)); // Setting Message
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_style));
        return progressDialog;
    }

    /**
     * 0 selects Facebook and 1 selects Google; other values do nothing. With no connection, both
     * paths show the internet dialog instead.
     */
    public void checkInternetAndContinue(int check) {
        //called for checking internet and if internet is available than continue
        if (SignInCoinInternetFunction.ConnectedOrNot(getActivity())) {
            if (check == 0) {
                loginType = "facebook";
                // Makes the Facebook login result return to this fragment's onActivityResult.
                facebookLoginButton.setFragment(this);
                loginFunctions.FacebookLogin(facebookLoginButton, callbackManager);
            } else if (check == 1) {
                loginType = "google";
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                // 101 is the request code that LoginFunctions.GoogleLoginResult accepts.
                startActivityForResult(signInIntent, 101);
            }
        } else {
            SignInCoinInternetFunction.ActiveInternetDialog(getActivity()).show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing depends on the last button clicked, not on requestCode.
        if (loginType.equals("google"))
            loginFunctions.GoogleLoginResult(requestCode, resultCode, data);
        else
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.facebook_custom_login_button:
                // The custom button only forwards a click to the Facebook LoginButton, which runs
                // its own case below.
                facebookLoginButton.performClick();
                break;
            case R.id.facebook_login_button:
                checkInternetAndContinue(0);
                break;
            case R.id.google_login_button:
                checkInternetAndContinue(1);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_layout, container,false);

        progressDialog = new ProgressDialog(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Written on every view creation, not only the first.
        preferences.edit().putString("first_run", "second").apply();

        // Defining Views
        coordinateLayout = rootView.findViewById(R.id.login_coordinate_layout);
        facebookCustomLoginButton = rootView.findViewById(R.id.facebook_custom_login_button);
        privacyPolicyTextView = rootView.findViewById(R.id.privacy_policy_textView);
        privacyPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance()); // for making TextView clickable
        facebookCustomLoginButton.setOnClickListener(this);
        // initialize login button of facebook
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = rootView.findViewById(R.id.facebook_login_button);
        googleLoginButton = rootView.findViewById(R.id.google_login_button);
        facebookLoginButton.setOnClickListener(this);
        googleLoginButton.setOnClickListener(this);

        // getting instance of Firebase auth interface for facebook login
        firebaseAuth = FirebaseAuth.getInstance();
        // Signs out on every view creation, so a previous Firebase session does not carry into
        // this login.
        firebaseAuth.signOut();
        fragmentManager = getFragmentManager();
        loginFunctions = new LoginFunctions(getActivity(), firebaseAuth, LoginProgress());


        facebookLoginButton.setReadPermissions("email", "public_profile");


        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().requestProfile().build();
        // enableAutoManage ties the client to the activity under client id 101, which is separate
        // from the request code, and reports failures to loginFunctions.
        googleApiClient = new GoogleApiClient.Builder(getContext()).enableAutoManage(getActivity(), 101, loginFunctions)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        //check if internet is available or not
        if (!SignInCoinInternetFunction.ConnectedOrNot(getActivity())) {
            SignInCoinInternetFunction.ActiveInternetDialog(getActivity()).show();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (accessToken != null)
            accessTokenTracker.stopTracking();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the auto-managed client when the fragment pauses. onResume connects it again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    /**
     * After onPause has released the client, isConnected is false here, so this block is skipped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }
}
