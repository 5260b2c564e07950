/*
 * Turns a Facebook or Google sign-in into a Firebase sign-in. On success it passes the user's id
 * to UserSignedInFunctions, which resets preference flags and leaves the screen. FacebookLogin
 * registers a callback that reads the current access token. GoogleLoginResult takes the activity
 * result for request code 101 and sends a successful Google result to firebaseAuthWithGoogle. Both
 * paths show the shared progress dialog before the Firebase call and dismiss it when the call
 * completes; a failed Firebase sign-in shows a toast.
 */
package selnozo.com.disturb.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

/**
 * Acts as the connection-failure listener given to the Google client in enableAutoManage.
 */
public class LoginFunctions implements GoogleApiClient.OnConnectionFailedListener {
    private Activity activity;
    private FirebaseAuth mAuth;
    private ProgressDialog progressDialog;


    public LoginFunctions(Activity activity, FirebaseAuth mAuth, ProgressDialog progressDialog) {
        this.activity = activity;
        this.mAuth = mAuth;
        this.progressDialog = progressDialog;
    }

    /**
     * onSuccess ignores loginResult and reads AccessToken.getCurrentAccessToken() instead. Any
     * exception shows a toast. Cancel and error do nothing, and the dialog is shown only on
     * success.
     */
    public void FacebookLogin(LoginButton facebookLoginButton, CallbackManager callbackManager) {
        //register facebook login button
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    progressDialog.show();
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    handleFacebookAccessToken(accessToken);
                } catch (Exception ex) {
                    Toast.makeText(activity, "Server Error, Try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        });
    }

    /**
     * 101 must match the request code LoginScreenFragment passes to startActivityForResult; any
     * other code is ignored. resultCode is not checked, because the decoded sign-in result carries
     * success or failure.
     */
    public void GoogleLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101) {
            progressDialog.show();
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Builds the credential from the Google ID token, with no access token. Because the listener
     * is registered with the activity, it is scoped to that activity's lifecycle.
     */
    public void firebaseAuthWithGoogle(GoogleSignInResult result) {
        try {
            AuthCredential credential = GoogleAuthProvider.getCredential(result.getSignInAccount().getIdToken(), null);
            mAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    //If sign in fails, display a message to the user.
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    if (!task.isSuccessful())
                        Toast.makeText(activity, "Server Error, Try again", Toast.LENGTH_SHORT).show();
                    else {
                        // Uses the uid of the user who just signed in; PreferenceDatabase writes
                        // the flags and finishes the activity.
                        UserSignedInFunctions userFunction = new UserSignedInFunctions(mAuth.getCurrentUser().getUid(), FirebaseInitializingClass.getDatabase().getReference(), activity);
                        //called for setting values in preferences database
                        userFunction.PreferenceDatabase();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same completion flow as the Google path, but without a try block.
     */
    public void handleFacebookAccessToken(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                //If sign in fails, display a message to the user.
                if (progressDialog.isShowing()) progressDialog.dismiss();
                if (!task.isSuccessful()) {
                    Toast.makeText(activity, "Server Error, Try again", Toast.LENGTH_SHORT).show();
                } else {
                    UserSignedInFunctions userFunction = new UserSignedInFunctions(mAuth.getCurrentUser().getUid(), FirebaseInitializingClass.getDatabase().getReference(), activity);
                    //called for setting values in preferences database
                    userFunction.PreferenceDatabase();
                }
            }
        });
    }

    /**
     * An unsuccessful Google result only closes the dialog and shows no message.
     */
    public void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            firebaseAuthWithGoogle(result);
        } else {
            //progress bar hide
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }
}
