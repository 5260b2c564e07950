/*
 * Shows a four-row list of ways to earn tokens or go pro, and runs each: a rewarded video, an
 * IronSource offerwall, an in-app purchase, or a share intent. Setup happens in onCreate only when
 * the device is online and a Firebase user is signed in; otherwise the ad, menu, dialog-builder
 * and billing members stay null. Token rewards update menuAds.pro_tokens and write it under
 * Users_Profile/<uid>/pro_tokens in the Firebase database. The fields offerDialogShown and
 * openDialog are shared by ad callbacks, click handling and the lifecycle methods, so that only
 * one "no content" dialog is up at a time and one closed by a pause shows again on resume.
 */
package selnozo.com.disturb.token;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.google.ads.mediation.chartboost.ChartboostAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.jirbo.adcolony.AdColonyAdapter;
import com.vungle.mediation.VungleInterstitialAdapter;

import java.util.ArrayList;

import selnozo.com.disturb.R;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.MenuTokenAdsClass;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;
import selnozo.com.disturb.util.IabHelper;
import selnozo.com.disturb.util.IabResult;
import selnozo.com.disturb.util.Inventory;
import selnozo.com.disturb.util.Purchase;

/**
 * Lifecycle methods must cope with a partial setup, because everything past the progress dialog is
 * created only on the online, signed-in path.
 */
public class MainToken extends AppCompatActivity {

    Adapter adapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * Created in every case, so onPause can always check it; it is dismissed by the two-second
     * timer in initiliazeAds, by a loaded rewarded video, or by a pause.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.token_activity);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            // Tints the back arrow white with SRC_ATOP so only the icon's opaque pixels take the
            // color.
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // Built before the connectivity and sign-in checks, because onPause reads it on every
        // path.
        progressDialog = new ProgressDialog(MainToken.this);

        auth = FirebaseAuth.getInstance();
        analytics = FirebaseAnalytics.getInstance(MainToken.this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        recyclerView = findViewById(R.id.token_recyclerView);
        adView = findViewById(R.id.token_adView);
        layout = findViewById(R.id.main_token_layout);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Offline shows an internet dialog and signed-out shows a snackbar; neither path builds
        // the adapter, so the list stays empty.
        if(SignInCoinInternetFunction.ConnectedOrNot(MainToken.this)) {

            if (auth.getCurrentUser() != null) {

                adapter = new Adapter(MainToken.this);
                recyclerView.setAdapter(adapter);

                databaseRef = FirebaseInitializingClass.getDatabase().getReference();

                // The dialog is shown first and LoadProgress then sets its message, cancelability
                // and spinner on the dialog already on screen.
                progressDialog.show();
                LoadProgress();

                // menuAds holds the user's pro_tokens count, which the reward callbacks below add
                // to.
                menuAds = new MenuTokenAdsClass(MainToken.this, auth, databaseRef);
                dialogBuilder = new AlertDialog.Builder(MainToken.this);
                // initiliazeAds uses dialogBuilder through the failure callback, so the builder
                // has to exist before it runs.
                initiliazeAds();

                // Uses auth.getCurrentUser(), which is known to be non-null on this path.
                LoadOfferWall();
            }
            else
                SignInCoinInternetFunction.loadSnackBar(MainToken.this, layout);
        }
        else
            SignInCoinInternetFunction.ActiveInternetDialog(MainToken.this).show();
    }

    @Override
    public boolean onSupportNavigateUp() {

        // The toolbar up arrow behaves exactly like the system back button.
        onBackPressed();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Skipped when signed out or offline, since menuAds is only built on the online, signed-in
        // path.
        if(auth.getCurrentUser() != null && menuAds != null)
            menuAds.onPrepareOptionsMenu(menu, 4);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();

        Chartboost.onPause(this);
        IronSource.onPause(MainToken.this);

        // Dismissing here keeps the dialog from outliving the visible activity.
        if(progressDialog.isShowing())
            progressDialog.dismiss();

        // offerDialogShown is left true on purpose, so onResume can show the same dialog again.
        if(openDialog != null && offerDialogShown)
            openDialog.dismiss();
    }

    @Override
    public void onResume() {
        // The ad SDKs are resumed before super.onResume.
        Chartboost.onResume(this);
        IronSource.onResume(this);
        super.onResume();

        // The offer dialog that a pause closed shows again.
        if(openDialog != null && offerDialogShown)
            ((AlertDialog) openDialog).show();
    }

    @Override
    public void onDestroy() {
        Chartboost.onDestroy(this);
        // menuAds is null when onCreate took the offline or signed-out path.
        if (menuAds != null) menuAds.removeProValues();
        super.onDestroy();

        // billingHelper stays null on the offline and signed-out paths, so it is only disposed
        // when it was created.
        if(billingHelper != null) {

            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // Setting it to null drops the reference even when dispose threw because an async billing
        // call was still running.
        billingHelper = null;
    }

    @Override
    public void onStop() {

        super.onStop();

        // Like onPause it keeps offerDialogShown set, so the dialog returns on the next onResume.
        if(openDialog != null && offerDialogShown)
            openDialog.dismiss();
    }

    /**
     * Attaches the rewarded-video listener. It must run before the first loadRewardedVideoAd in
     * initiliazeAds, or the first load's callbacks would be missed.
     */
    private void FromRewardVideos() {

        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

                // The first ad to load can close the progress dialog before the two-second timer
                // does.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewardedVideoAdClosed() {

                // Preloads the next video right away, so a later tap on row 0 can show it at once.
                loadRewardedVideoAd(rewardRequest);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

                // Writes the sum before updating the local count. For example, 10 tokens plus an
                // amount of 5 writes 15 and then sets the local value to 15.
                FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                        .child("pro_tokens").setValue(menuAds.pro_tokens + rewardItem.getAmount());
                menuAds.pro_tokens = menuAds.pro_tokens + rewardItem.getAmount();

                loadRewardedVideoAd(rewardRequest);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {

                try {
                    // Failed loads can repeat, and the flag lets only the first one open a dialog
                    // until a button or a cancel clears it.
                    if(!offerDialogShown) {
                        offerDialogShown = true;
                        openDialog = OfferDialog(getString(R.string.no_content), 0).show();
                    }

                    try {
                        // Retries the load at once; a failure here is only logged.
                        loadRewardedVideoAd(rewardRequest);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Called from many places: after a close, a reward, a failure, the Later button and row 0. The
     * isLoaded check keeps an already loaded ad from being requested again.
     */
    private void loadRewardedVideoAd(AdRequest rewardRequest) {

        if(!rewardedVideoAd.isLoaded())
            rewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", rewardRequest);
    }

    // Load offer wall
    public void LoadOfferWall() {

        // With client-side callbacks on, credits arrive through onOfferwallAdCredited below
        // instead of only on a server.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.init(MainToken.this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.OFFERWALL);
        // Ties offerwall credits to the Firebase uid, so this must only run with a signed-in user.
        IronSource.setUserId(auth.getCurrentUser().getUid());
        IntegrationHelper.validateIntegration(this);
        // Asks for pending credits, which come back through the listener set just below.
        IronSource.getOfferwallCredits();

        IronSource.setOfferwallListener(new OfferwallListener() {
            @Override
            public void onOfferwallAvailable(boolean available) {}

            @Override
            public void onOfferwallOpened() {}

            @Override
            public void onOfferwallShowFailed(IronSourceError ironSourceError) {}

            @Override
            public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

                // Here the local count changes first and is then written whole. For example, 10
                // plus 3 credits stores 13.
                menuAds.pro_tokens = menuAds.pro_tokens + credits;

                FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                        .child("pro_tokens").setValue(menuAds.pro_tokens);

                // Returning true tells IronSource the app has taken these credits.
                return true;
            }

            @Override
            public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {}

            @Override
            public void onOfferwallClosed() {}
        });
    }

    // Progress Loading
    public void LoadProgress() {

        // Cancelable, so the user can dismiss the wait dialog with back before the timers fire.
        progressDialog.setMessage(getString(R.string.best_offer_wait));
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_style));
    }

    /**
     * Set when the share chooser opens and cleared only by the delayed reward in share.
     */
    boolean sharePending = false;
    /**
     * True while an offer dialog is on screen or was closed by onPause or onStop. Buttons and
     * cancel reset it, and the guards in the callbacks and clicks stop a second dialog from
     * stacking.
     */
    boolean offerDialogShown = false;
    /**
     * The last offer dialog, which onPause and onStop dismiss and onResume shows again; the button
     * handlers also store the clicked dialog here.
     */
    DialogInterface openDialog = null;
    AlertDialog.Builder dialogBuilder;

    /**
     * Configures the one shared dialogBuilder. which_one 0 offers Later plus Other offers, which
     * opens the offerwall; any other value offers Later alone. Because the builder is reused,
     * every call must set both buttons and the cancel listener again.
     */
    public AlertDialog.Builder OfferDialog(String tittle, int which_one) {

        // Type 0 comes from a missing rewarded video, where the offerwall is the alternative.
        if(which_one == 0) {

            dialogBuilder.setTitle(R.string.oops_string)
                    .setMessage(tittle)
                    .setPositiveButton(R.string.later_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Later starts another video load and clears the flag, so a later
                            // failure can show the dialog again.
                            loadRewardedVideoAd(rewardRequest);
                            offerDialogShown = false;
                            openDialog = dialog;
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.other_offers, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // When the offerwall isn't ready it is set up again instead of shown.
                    if (IronSource.isOfferwallAvailable())
                        IronSource.showOfferwall("WAVER_OFFER_WALL");
                    else
                        LoadOfferWall();

                    openDialog = dialog;
                    offerDialogShown = false;
                    dialog.dismiss();
                }
            });

        } else {

            // The negative button is set to null so it clears the Other offers button a previous
            // type-0 call left on the shared builder.
            dialogBuilder.setTitle(R.string.oops_string)
                    .setMessage(tittle)
                    .setPositiveButton(R.string.later_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            loadRewardedVideoAd(rewardRequest);
                            offerDialogShown = false;
                            dialog.dismiss();
                        }
                    }).setNegativeButton(null, null);
        }

        // Back or a tap outside closes it as Later does, so it can show again.
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                offerDialogShown = false;
            }
        });

        // Callers call show() on the result and store the returned dialog in openDialog.
        return dialogBuilder;
    }

    /**
     * Handles a tap on a row. The row position chooses the action: 0 rewarded video, 1 offerwall,
     * 2 purchase, 3 share. Any other value, such as -1 for a row being removed, does nothing.
     */
    public void OnClickRecyclerView(View view, int position) {

        if(auth.getCurrentUser() != null) {

            if (SignInCoinInternetFunction.ConnectedOrNot(MainToken.this)) {

                if (position == 0) {

                    // rewardedVideoAd is null until the delayed setup in initiliazeAds has run, so
                    // a tap within about the first second does nothing.
                    if (rewardedVideoAd != null) {
                        if (rewardedVideoAd.isLoaded())
                            rewardedVideoAd.show();
                        else {
                            // Opens at most one dialog, then tries the load again in either case.
                            if(!offerDialogShown ) {
                                offerDialogShown = true;
                                openDialog = OfferDialog(getString(R.string.no_content), 0).show();
                            }
                            loadRewardedVideoAd(rewardRequest);
                        }
                    }
                } else if (position == 1) {

                    if (IronSource.isOfferwallAvailable())
                        IronSource.showOfferwall("WAVER_OFFER_WALL");
                    else {
                        // Uses dialog type 1 because the offerwall is the thing missing here, so
                        // there is nothing else to offer.
                        if(!offerDialogShown) {
                            offerDialogShown = true;
                            openDialog = OfferDialog(getString(R.string.no_content), 1).show();
                        }

                        // Sets up the offerwall again, so a later tap may find it available.
                        LoadOfferWall();
                    }
                } else if (position == 2) {

                    // Inapp billing class for inapp purchase
                    try {
                        // An async billing operation that is still running makes this throw; the
                        // tap is then only logged.
                        purchaseFlow();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                } else if (position == 3)
                    share();
            } else
                SignInCoinInternetFunction.ActiveInternetDialog(MainToken.this).show();
        } else
            SignInCoinInternetFunction.loadSnackBar(MainToken.this, layout);
    }

    /**
     * Fixed four-row adapter. The row order must match the position branches in
     * OnClickRecyclerView.
     */
    private class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        LayoutInflater inflater;

        public Adapter(Context context) {

            inflater = LayoutInflater.from(context);
        }

        @Override
        public Adapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = inflater.inflate(R.layout.get_tokens_inside, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.MyViewHolder holder, int position) {

            // The icon and label lists are rebuilt on each bind and indexed by position, so both
            // need exactly getItemCount() entries.
            ArrayList<Integer> icon = new ArrayList<>();
            icon.add(R.drawable.ic_movie_black_24dp);
            icon.add(R.drawable.ic_apps_black_24dp);
            icon.add(R.drawable.ic_shop_black_24dp);
            icon.add(R.drawable.ic_share_black_24dp);

            ArrayList<String> name = new ArrayList<>();
            name.add(getString(R.string.watch_video));
            name.add(getString(R.string.download_earn));
            name.add(getString(R.string.buy_pro));
            name.add(getString(R.string.refer_earn));

            holder.image.setImageResource(icon.get(position));
            holder.text.setText(name.get(position));
        }

        @Override
        public int getItemCount() {

            // Fixed at four, the number of icon and label entries in onBindViewHolder.
            return 4;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            ImageView image;
            CardView card;

            MyViewHolder(View itemView) {
                super(itemView);

                text = itemView.findViewById(R.id.get_pro_tokens_method_text);
                image = itemView.findViewById(R.id.get_pro_tokens_method_image);
                card = itemView.findViewById(R.id.get_pro_tokens_method_card);

                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reads the position at click time, because the position captured at bind
                        // time can be out of date.
                        int position = getAdapterPosition();
                        OnClickRecyclerView(v, position);
                    }
                });
            }
        }
    }

    /**
     * Opens a share chooser and, one minute later, adds 5 tokens. The reward does not depend on
     * what the user did in the chooser.
     */
    private void share() {

        android.content.Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "contact@mail.example");
        emailIntent.setData(Uri.parse("share with"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Waver - Sound/Vibrate/Silent");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.waver_share_text) + "\n\n" + "https://play.google.com/store/apps/details?id=selnozo.com.disturb");

        try {
            startActivity(Intent.createChooser(emailIntent, "Send link"));
            // Set only after startActivity returns, so no reward is queued when no app can handle
            // the intent.
            sharePending = true;

            // After 60000 ms (one minute) it adds 5 tokens, for example 10 becomes 15 in the
            // database and then locally, and clears the flag so the same share pays once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(sharePending) {

                        FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                                .child("pro_tokens").setValue(menuAds.pro_tokens + 5);
                        menuAds.pro_tokens = menuAds.pro_tokens + 5;
                        sharePending = false;
                    }
                }
            }, 60000);

            return;
        }
        catch (android.content.ActivityNotFoundException e) {
            // Reached when startActivity throws ActivityNotFoundException; no reward is queued
            // then.
            Toast.makeText(MainToken.this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Schedules two delayed tasks and starts billing setup at once. The progress dialog closes
     * after 2 s, and the ad SDK starts after 1 s.
     */
    public void initiliazeAds() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }, 2000);

        // The delayed task sets rewardedVideoAd, so it stays null for about the first second,
        // which row 0 has to allow for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                MobileAds.initialize(MainToken.this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

                // get rewarded video ad instance
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainToken.this);
                // Attaches the listener before the first load below, so its callbacks are
                // received.
                FromRewardVideos();

                Bundle extras = new ChartboostAdapter.ChartboostExtrasBundleBuilder().build();
                Bundle tapjoyExtras = new TapjoyAdapter.TapjoyExtrasBundleBuilder().build();

                Bundle bundle = new Bundle();

                // Vungle and AdColony share one empty extras bundle, while Chartboost and Tapjoy
                // get bundles from their own builders.
                rewardRequest = new AdRequest.Builder().addNetworkExtrasBundle(VungleInterstitialAdapter.class, bundle)
                        .addNetworkExtrasBundle(AdColonyAdapter.class, bundle).addNetworkExtrasBundle(ChartboostAdapter.class, extras)
                        .addNetworkExtrasBundle(TapjoyAdapter.class, tapjoyExtras).build();

                // The banner uses a plain request with no network extras.
                bannerRequest = new AdRequest.Builder().build();
                adView.loadAd(bannerRequest);

                loadRewardedVideoAd(rewardRequest);
            }
        }, 1000);

        // Billing setup is not delayed, unlike the ad setup above.
        PurchaseInitialization();
    }

    // inapp functions
    IabHelper billingHelper;
    /**
     * Rebuilt on every purchaseFlow call.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener;

    /**
     * Creates the IabHelper with a key read from a string resource. Both branches of the setup
     * result are empty, so a failed setup leaves no trace here.
     */
    public void PurchaseInitialization() {

        // billing helper
        String key = getString(R.string.base64Key);
        billingHelper = new IabHelper(this, key);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // Service Available
                if(result.isSuccess()) {
                }
                else
                {
                } // Service Unavailable
            }
        });
    }

    FirebaseAuth auth;
    AdView adView;
    MenuTokenAdsClass menuAds;
    LinearLayout layout;
    SharedPreferences prefs;

    RewardedVideoAd rewardedVideoAd = null;
    AdRequest rewardRequest, bannerRequest;

    public void consumePurchase() {
        // This method will consume Purchase.
        try {
            // Queries the inventory with details for "token_id", then consumes that purchase.
            // Consuming lets the same item be bought again.
            billingHelper.queryInventoryAsync(true, "token_id", new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    //If it is fail
                    if(result.isFailure()) {

                        // A failed query shows an error and consumes nothing.
                        Toast.makeText(MainToken.this, R.string.pro_error, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // for consume purchase
                        try {
                            // inv.getPurchase returns the purchase record for "token_id" that is
                            // passed to consumeAsync.
                            billingHelper.consumeAsync(inv.getPurchase("token_id"), new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {

                                    if(result.isSuccess())
                                    {
                                        Toast.makeText(MainToken.this, R.string.purchase_complete_string, Toast.LENGTH_SHORT).show();

                                        //Store that we have pro apps in our tables.
                                        FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                                                .child("pro_user").setValue(true);
                                        // Tags the user as pro in analytics, matching the pro_user
                                        // flag just written to the database.
                                        analytics.setUserProperty("user_type", "pro_user");
                                    }
                                    else
                                        Toast.makeText(MainToken.this, R.string.failed_purchase, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } catch ( IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    DatabaseReference databaseRef;
    FirebaseAnalytics analytics;

    /**
     * Starts the purchase of "token_id". Request code 10001 returns through onActivityResult to
     * billingHelper.handleActivityResult, which then calls purchaseListener.
     */
    public void purchaseFlow() throws IabHelper.IabAsyncInProgressException {

        purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {

                if(result.isFailure())
                {
                    // Only this exact message counts as already owned; in that case pro status is
                    // granted without a consume. Every other failure is ignored.
                    if(result.getMessage().equals("Unable to buy item (response: 7:Item Already Owned)"))
                    {
                        //Store that we have pro apps in our tables.
                        FirebaseInitializingClass.getDatabase().getReference("Users_Profile").child(auth.getCurrentUser().getUid())
                                .child("pro_user").setValue(true);
                        analytics.setUserProperty("user_type", "pro_user");

                        Toast.makeText(MainToken.this, R.string.already_pro, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // A successful "token_id" purchase is consumed, and pro status is granted only
                    // after the consume succeeds.
                    if(info.getSku().equals("token_id"))
                    {
                        // consume this purchase
                        consumePurchase();
                    }
                }
            }
        };

        billingHelper.launchPurchaseFlow(MainToken.this, "token_id", 10001, purchaseListener, "mypurchasetoken");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // billingHelper gets the result first; the activity's own handling runs only for results
        // it does not handle.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
