/*
 * Ties a screen's options menu, banner ads and interstitial ads to the signed-in user's profile in
 * the Firebase database. onPrepareOptionsMenu inflates the menu, hides the token item and starts
 * ProValues, which listens on Users_Profile/<uid>; each snapshot sets pro_tokens and pro_user and
 * then calls statusUpdate. statusUpdate shows or hides the banner and the token title for the
 * given screen case and, when the launching intent allows, sets up the interstitials. The integer
 * fragments_cases selects the screen: cases 0, 2 and 3 each have their own banner and
 * interstitial. The fields are shared between the listener callbacks and the public checks, so
 * checkProUser_Tokens and the ad calls reflect the last snapshot received.
 */
package selnozo.com.disturb.otherclasses;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Users_Profile;
import selnozo.com.disturb.login.LoginActivity;
import selnozo.com.disturb.token.MainToken;

/** Tokens Class Variables & Functions */
// two main functions statusUpdate, onPrepareOptionsMenu
public class MenuTokenAdsClass {
    //Class Variables
    public Activity activity;
    /**
     * The menu item that shows the token count. Only onPrepareOptionsMenu assigns it, so
     * statusUpdate can use it only after that call; any failure there is caught and printed.
     */
    public MenuItem pro_tokens_textView;
    /**
     * Starts at 1, so checkProUser_Tokens passes before the first snapshot arrives; ProValues
     * overwrites it.
     */
    public  long pro_tokens = 1;
    public  boolean pro_user = false;
    public  AdView waver_adview;
    public  com.google.android.gms.ads.AdView custom_contact_adView;
    public  AdView priority_adview;
    public  InterstitialAd waver_interstitialAd;
    public InterstitialAd custom_contact_interstitialAd;
    public  InterstitialAd exception_interstitialAd;
    public FirebaseAuth mAuth;
    /**
     * Built once in the constructor and reused for every banner and interstitial load.
     */
    AdRequest adRequest;
    public DatabaseReference databaseReference;
    // The one profile listener ProValues keeps, and its path; removeProValues ends it.
    DatabaseReference proValuesRef;
    ValueEventListener proValuesListener;
    //Class Constructor
    public MenuTokenAdsClass(Activity activity, FirebaseAuth mAuth, DatabaseReference databaseReference) {
        this.activity = activity;
        this.mAuth = mAuth;
        this.databaseReference = databaseReference;
        adRequest = new AdRequest.Builder().build();
    }
    /** Load Ads on the basis of cases, & other if else conditions */
    private void loadInterstitials(final int fragments_cases){
        // Pro users get no interstitials. For a non-pro user, cases 0, 2 and 3 each create a new
        // InterstitialAd that replaces the previous one. Its close listener requests the next ad
        // at once, so one is ready for the next show.
        if(!pro_user){
            if(fragments_cases==0){
                waver_interstitialAd =new InterstitialAd(activity);
                waver_interstitialAd.setAdUnitId("YOUR_WAVER_INTERSTITIAL_AD_UNIT_ID");
                waver_interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        loadInteInterstitialAd(false, fragments_cases);
                    }
                });
            }
            else if(fragments_cases==2){
                custom_contact_interstitialAd =new InterstitialAd(activity);
                custom_contact_interstitialAd.setAdUnitId("YOUR_CUSTOM_CONTACT_INTERSTITIAL_AD_UNIT_ID");
                custom_contact_interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        loadInteInterstitialAd(false, fragments_cases);
                    }
                });
            }
            else if(fragments_cases==3){
                exception_interstitialAd =new InterstitialAd(activity);
                exception_interstitialAd.setAdUnitId("YOUR_EXCEPTION_INTERSTITIAL_AD_UNIT_ID");
                exception_interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.
                        loadInteInterstitialAd(false, fragments_cases);
                    }
                });
            }
            // Requests the first ad right after the object is built; loadInteInterstitialAd checks
            // pro_user and the show_interstitials extra again before loading.
            loadInteInterstitialAd(false,fragments_cases);
        }
    }
    /** Responsible for handling the presentation of AdBanners on the basis of pro_user or non_pro_user */
    private void statusUpdate(int fragments_cases){
        // Any exception in this block, such as a view missing for the case or the menu item not
        // yet set, is printed and otherwise ignored, which can leave the screen partly updated.
        try{
            if(!pro_user) {
                pro_tokens_textView.setVisible(true);
                // For example, pro_tokens of 4 gives the title "Pro Tokens - 4".
                pro_tokens_textView.setTitle("Pro Tokens - " + String.valueOf(pro_tokens));
                if(fragments_cases==0 || fragments_cases==2 || fragments_cases==3) {
                    // The show_ads extra on the launching intent decides whether the banner is
                    // shown. A missing extra reads as false, so the banner is hidden.
                    if (activity.getIntent().getBooleanExtra("show_ads", false)) {
                        if (fragments_cases == 0) {
                            waver_adview = activity.findViewById(R.id.waver_adView);
                            waver_adview.loadAd(adRequest);
                            waver_adview.setVisibility(View.VISIBLE);
                        } else if (fragments_cases == 2) {
                            //Custom Contact
                            custom_contact_adView = activity.findViewById(R.id.custom_contact_adView);
                            custom_contact_adView.setVisibility(View.VISIBLE);
                            custom_contact_adView.loadAd(adRequest);
                        } else {
                            //Always In Foreground
                            priority_adview = activity.findViewById(R.id.priority_adView);
                            priority_adview.loadAd(adRequest);
                            priority_adview.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (fragments_cases == 0) {
                            waver_adview = activity.findViewById(R.id.waver_adView);
                            waver_adview.setVisibility(View.GONE);
                        } else if (fragments_cases == 2) {
                            custom_contact_adView = activity.findViewById(R.id.custom_contact_adView);
                            custom_contact_adView.setVisibility(View.GONE);
                        } else {
                            priority_adview = activity.findViewById(R.id.priority_adView);
                            priority_adview.setVisibility(View.GONE);
                        }
                    }
                    if(activity.getIntent().getBooleanExtra("show_interstitials",false)){
                        // Runs on every snapshot, so each profile change builds fresh
                        // InterstitialAd objects for the case.
                        loadInterstitials(fragments_cases);
                    }
                }
            }
            else{
                // Pro users get the banner for their case hidden and the token item hidden, and no
                // ad is loaded.
                if(fragments_cases==0){
                    waver_adview = activity.findViewById(R.id.waver_adView);
                    waver_adview.setVisibility(View.GONE);
                }
                else if(fragments_cases==2){
                    custom_contact_adView=activity.findViewById(R.id.custom_contact_adView);
                    custom_contact_adView.setVisibility(View.GONE);
                }
                else if(fragments_cases==3){
                    priority_adview=activity.findViewById(R.id.priority_adView);
                    priority_adview.setVisibility(View.GONE);
                }
                pro_tokens_textView.setVisible(false);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /** Ask the user to sign in to continue */
    public void Null_Uid(View view){
        // The snackbar action is a SignInUp, which opens LoginActivity.
        Snackbar.make(view, R.string.sign_in_continue_string
                ,Snackbar.LENGTH_LONG).setAction(R.string.sign_in_string, new SignInUp()).show();
    }
    /** Check If current user Pro user or not with tokens */
    public boolean checkProUser_Tokens(){
        // Returns true for a pro user whatever the token count; otherwise it returns true only
        // while tokens remain. For example, pro_user false with pro_tokens 0 gives false.
        return (pro_user || pro_tokens>0);
    }
    /** Load Interstitial on the basis of Condition */
    public void loadInteInterstitialAd(boolean loadOrShow, int fragments_cases) {
        // With loadOrShow true, an ad that is already loaded is shown and otherwise a load starts;
        // with false, it only loads. Both paths need a non-pro user and the show_interstitials
        // extra.
        if(!pro_user && activity.getIntent().getBooleanExtra("show_interstitials",false)) {
            // Case 4 falls into the final else branches and uses exception_interstitialAd, the
            // same as case 3.
            if (fragments_cases == 0 || fragments_cases == 2 || fragments_cases == 3 || fragments_cases==4) {
                if (loadOrShow) {
                    if (fragments_cases == 0) {
                        if (waver_interstitialAd.isLoaded()) {
                            waver_interstitialAd.show();
                        } else {
                            waver_interstitialAd.loadAd(adRequest);
                        }
                    } else if (fragments_cases == 2) {
                        if (custom_contact_interstitialAd.isLoaded()) {
                            custom_contact_interstitialAd.show();
                        } else {
                            custom_contact_interstitialAd.loadAd(adRequest);
                        }
                    } else {
                        if (exception_interstitialAd.isLoaded()) {
                            exception_interstitialAd.show();
                        } else {
                            exception_interstitialAd.loadAd(adRequest);
                        }
                    }
                } else {
                    if (fragments_cases == 0) {
                        waver_interstitialAd.loadAd(adRequest);
                    } else if (fragments_cases == 2) {
                        custom_contact_interstitialAd.loadAd(adRequest);
                    } else {
                        exception_interstitialAd.loadAd(adRequest);
                    }
                }
            }
        }
    }
    /** click for menu eg: pro_tokens */
    public void onOptionsItemSelected(MenuItem item, View view){
        if(item.getItemId() == R.id.pro_tokens){
            int text;
            // The checks run in order: offline shows a snackbar; signed out shows the sign-in
            // snackbar; a non-pro user goes to MainToken; a pro user gets the already_pro message.
            if( SignInCoinInternetFunction.ConnectedOrNot(activity)) {
                if (mAuth.getCurrentUser() == null) {
                    Null_Uid(view);
                } else{
                    if(!pro_user){
                        Intent intent = new Intent(activity, MainToken.class);
                        activity.startActivity(intent);
                        // Returning here skips the already-pro snackbar below.
                        return;
                    }
                    text = R.string.already_pro;
                    Snackbar.make(view,text,Snackbar.LENGTH_LONG).show();
                }
            }
            else{
                text = R.string.connected_internet_string;
                Snackbar.make(view,text, Snackbar.LENGTH_LONG).show();
            }
        }
    }
    /** prepare Menu that is needed for the AdBanner and Tokens Handling */
    public void onPrepareOptionsMenu(Menu menu, int fragments_cases) {
        activity.getMenuInflater().inflate(R.menu.waver_main_menu, menu);
        // The item can be looked up only after the inflate above. It stays hidden until
        // statusUpdate decides its visibility from the profile.
        pro_tokens_textView=menu.findItem(R.id.pro_tokens);
        pro_tokens_textView.setVisible(false);
        ProValues(fragments_cases);
    }
    /** Decrease Tokens by one for non pro users */
    public void updateTokens(){
        if(!pro_user) {
            if (this.pro_tokens > 0) {
                // Writes the count minus one to the database rather than changing the field; the
                // local pro_tokens follows when the listener receives the new value. For example,
                // a count of 3 writes 2, and at 0 nothing is written. The uid is read directly, so
                // a signed-in user is needed.
                databaseReference.child("Users_Profile").child(mAuth.getCurrentUser().getUid()).child("pro_tokens").setValue(pro_tokens - 1);
            }
        }
    }
    /** Get The Status of the User on the Run */
    private void ProValues(final int fragments_cases){
        //Finding whether it is a pro user or not
        removeProValues();
        // The removeProValues call just before drops any earlier listener, so calling
        // onPrepareOptionsMenu again keeps a single listener. The uid is read directly, so a
        // signed-in user is needed.
        proValuesRef = databaseReference.child("Users_Profile").child(mAuth.getCurrentUser().getUid());
        proValuesListener = proValuesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An existing profile is copied into the fields. A missing profile is created with
                // 5 tokens and pro_user false.
                if(dataSnapshot.exists()) {
                    Users_Profile usr = dataSnapshot.getValue(Users_Profile.class);
                    pro_tokens=usr.getPro_tokens();
                    pro_user=usr.getPro_user();
                }
                else{
                    // These writes change the watched path, so onDataChange fires again and this
                    // time takes the exists branch.
                    pro_tokens =5;
                    pro_user = false;
                    databaseReference.child("Users_Profile").child(mAuth.getCurrentUser().getUid()).child("pro_tokens").setValue(5);
                    databaseReference.child("Users_Profile").child(mAuth.getCurrentUser().getUid()).child("pro_user").setValue(false);

                }
                // Runs after every change, so the banner and the token title follow the database
                // as it changes.
                statusUpdate(fragments_cases);
            }
            // Errors are ignored, and the fields keep their last values.
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
    /** Ends the profile listener of ProValues; the activity calls it when it is destroyed. */
    public void removeProValues() {
        // proValuesRef is assigned together with the listener, so it is set whenever the listener
        // is.
        if (proValuesListener != null) proValuesRef.removeEventListener(proValuesListener);
    }
    // On click sign in inner class
    private class SignInUp implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unlike loadSnackBar, this opens LoginActivity without the back_to_activity extra.
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
        }
    }
}
