/*
 * Static helpers that build connectivity, sign-in and token dialogs and snackbars.
 * ActiveInternetDialog, oreoAndroidError and outOfTokenDialog return builders that the caller must
 * show. ConnectedOrNot is the network test used by these dialogs and by MenuTokenAdsClass.
 * loadSnackBar builds and shows its own snackbar.
 */
package selnozo.com.disturb.otherclasses;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import selnozo.com.disturb.R;
import selnozo.com.disturb.login.LoginActivity;
import selnozo.com.disturb.token.MainToken;

// Functions to handle Tokens Class Functions
public class SignInCoinInternetFunction {
    //Check for internet & show Dialog
    public static AlertDialog.Builder ActiveInternetDialog(final Activity activity) {
        // Not cancelable, so only the two buttons close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.no_internet_title_string).setCancelable(false).setMessage(R.string.internet_message_string).setPositiveButton(R.string.try_again_string, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The button press closes this dialog. If the device is still offline, a new one
                // is built and shown in its place, so the prompt repeats until the device is
                // connected or the user quits.
                if (ConnectedOrNot(activity)) {
                    dialog.dismiss();
                } else {
                    ActiveInternetDialog(activity).show();
                }
            }
        }).setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Quit ends the calling activity.
                activity.finish();
            }
        });
        return builder;
    }
    // Check for internet
    public static boolean ConnectedOrNot(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // A null result means there is no active network. The method returns true only when an
        // active network exists and reports itself connected.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }
    //Load Snackbar If not logged in
    public static void loadSnackBar(final Context context, View view){
        // Html.fromHtml parses the font tag, which colors the message white against the dark gray
        // background set below.
        String message = "<font color=\"#ffffff\">Sign In To Continue</font>";
        final Snackbar snackbar = Snackbar.make(view, Html.fromHtml(message), Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        snackbar.setAction("Sign In", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is checked at click time, because the indefinite snackbar can stay up
                // while the user signs in elsewhere.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("back_to_activity", true);
                    context.startActivity(intent);
                    snackbar.dismiss();
                } else {
                    snackbar.dismiss();
                    Toast.makeText(context,"Signed In",Toast.LENGTH_SHORT).show();
                }
            }
        });
        snackbar.setActionTextColor(context.getResources().getColor(R.color.orange));
        sbView.setBackgroundColor(Color.DKGRAY);
        snackbar.show();
    }
    public static AlertDialog.Builder oreoAndroidError(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The only button is "Leave", which finishes the activity. The dialog is not cancelable,
        // so the user cannot stay on the screen.
        builder.setCancelable(false).setMessage("Currently, we do not support this feature on devices" +
                " running android Oreo, We are working on it. You can always use other features.").setPositiveButton("Leave", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
                dialog.dismiss();
            }
        });
        return builder;
    }
    //No of Tokens Dialog
    public static AlertDialog.Builder outOfTokenDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // This setCancelable(false) is overridden by the setCancelable(true) at the end of the
        // chain, so the dialog can be dismissed with back or an outside touch.
        builder.setCancelable(false).setMessage("Oh!, Looks like you have run out of tokens, Earn " +
                "tokens to continue.").setPositiveButton(R.string.get_token_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // When offline, the internet dialog opens instead of MainToken.
                if(ConnectedOrNot(activity)) {
                    dialog.dismiss();
                    Intent intent = new Intent(activity, MainToken.class);
                    activity.startActivity(intent);
                }
                else{
                    ActiveInternetDialog(activity).show();
                }
            }
        }).setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              dialog.dismiss();
            }
        }).setCancelable(true);
        return builder;
    }

}
