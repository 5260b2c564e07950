/*
 * Runs the scheduler screen: a two-page pager of time and location schedule lists, a floating
 * button that opens the bottom sheet for the current page, an options menu and an interstitial ad.
 * What onCreate builds depends on sign-in state. The pager, menu helper, ad and bottom sheets are
 * created only when a user is signed in. The selected page sets fab_mode, and the button reads it
 * to open the time sheet directly or to run the location permission flow first. TimeScheduler
 * calls back into editTimeSchedule, startTimeScheduler and the fab to reach the sheets and the
 * service.
 */
package selnozo.com.disturb.scheduler_add;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import selnozo.com.disturb.R;
import selnozo.com.disturb.foregroundclasses.Constants;
import selnozo.com.disturb.location_scheduler.LocationForegroundService;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;
import selnozo.com.disturb.otherclasses.MenuTokenAdsClass;
import selnozo.com.disturb.otherclasses.SignInCoinInternetFunction;
import selnozo.com.disturb.time_scheduler.TimeSchedulerService;

public class MainSchedulerActivity extends AppCompatActivity {

    Toolbar toolbar;
    SectionsPagerAdapter sectionsPagerAdapter;
    ViewPager viewPager;
    TabLayout tabLayout;
    FloatingActionButton fab;
    SchedulerBottomSheets bottomSheets;
    FirebaseAuth mAuth;
    DatabaseReference mRef;
    CoordinatorLayout coordinatorLayout;
    MenuTokenAdsClass menuTokenAds;
    AdRequest adRequest;
    InterstitialAd mInterstitialAd;
    SharedPreferences preferences;

    /**
     * Icon resources for tabs 0 and 1, in the same order as the adapter's pages.
     */
    private int[] tabIcons = {
            R.drawable.ic_scheduler_24dp,
            R.drawable.ic_location_on_black_24dp
    };

    /**
     * Holds "time_mode" or "location_mode". It starts as time_mode because page 0, the time list,
     * is shown first, and afterwards only onPageSelected changes it.
     */
    private String fab_mode = "time_mode";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request made
     * in permissionCheck.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_LOCATION = 103;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_scheduler_activity);

        toolbar = findViewById(R.id.sch_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // The back arrow is tinted white with SRC_ATOP, so it keeps its own shape but takes
            // the white colour.
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAuth = FirebaseAuth.getInstance();
        mRef = FirebaseInitializingClass.getDatabase().getReference();

        fab = findViewById(R.id.sch_fab);
        // The sign-in snackbar needs it too.
        coordinatorLayout = findViewById(R.id.scheduler_main_coordinate_layout);

        // The click passes three gates in order: signed in, then checkProUser_Tokens, then the
        // page mode. Signed out shows the sign-in snackbar, and no tokens shows the out-of-token
        // dialog. The sign-in check must come first, because menuTokenAds is only created for a
        // signed-in user.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuth.getCurrentUser() != null) {
                    if (menuTokenAds.checkProUser_Tokens()) {
                        if (fab_mode.equals("time_mode")) {
                            bottomSheets.time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else if (fab_mode.equals("location_mode")) {
                            // The location sheet is not opened here. permissionCheck opens it
                            // itself once both location permissions are held.
                            permissionCheck();
                        }

                    } else
                        SignInCoinInternetFunction.outOfTokenDialog(MainSchedulerActivity.this).show();
                } else
                    SignInCoinInternetFunction.loadSnackBar(MainSchedulerActivity.this, coordinatorLayout);
            }
        });

        // Everything in the else branch, including menuTokenAds and bottomSheets, exists only for
        // a signed-in user. The menu handlers below check getCurrentUser before touching
        // menuTokenAds for this reason, and back checks bottomSheets.
        if (mAuth.getCurrentUser() == null)
            SignInCoinInternetFunction.loadSnackBar(MainSchedulerActivity.this, coordinatorLayout);

        else {

            // The adapter's page order (0 time, 1 location) is what onPageSelected relies on when
            // it maps positions to fab_mode.
            sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
            viewPager = findViewById(R.id.sch_viewpager);
            viewPager.setAdapter(sectionsPagerAdapter);

            tabLayout = findViewById(R.id.sch_tabs);
            // setupWithViewPager builds the tabs from the adapter and takes their labels from
            // getPageTitle.
            tabLayout.setupWithViewPager(viewPager);

            menuTokenAds = new MenuTokenAdsClass(MainSchedulerActivity.this, mAuth, mRef);

            adRequest = new AdRequest.Builder()
                    .build();
            // The ad is loaded once here, and loaded again each time it is closed, so
            // showInterstitial usually finds a ready ad. When none has loaded yet,
            // showInterstitial simply shows nothing.
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(adRequest);
                }
            });


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Only positions 0 and 1 exist because getCount returns 2. Any other position
                    // would leave fab_mode unchanged.
                    switch (position) {
                        case 0:
                            fab_mode = "time_mode";
                            break;
                        case 1:
                            fab_mode = "location_mode";
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Tab taps move the pager, which in turn fires onPageSelected and updates fab_mode.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

            // Initialize is called right after construction and before any fab click, edit call or
            // back press can reach the sheets.
            bottomSheets = new SchedulerBottomSheets(MainSchedulerActivity.this);
            bottomSheets.Initialize();

        }

    }

    /**
     * Only View.VISIBLE shows the button. Any other value, such as INVISIBLE or GONE, hides it.
     */
    public void showHideFab(int fab_key) {
        if (fab_key == View.VISIBLE) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    private void setupTabIcons() {
        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
    }

    /**
     * Forwards a location schedule's fields to the bottom sheets for editing. Sheets exist only
     * for a signed-in user.
     */
    public void editLocSchedule(String key, String name, String mode, String afterMode, boolean isNewAlarm) {
        bottomSheets.EditLocSchedule(key, name, mode, afterMode, isNewAlarm);
    }


    /**
     * TimeScheduler's edit button passes a row's stored fields through here, so the time sheet is
     * filled with that schedule.
     */
    public void editTimeSchedule(String key, String name, String date, String starttime, String endtime, String mode, String afterMode) {
        bottomSheets.EditTimeSchedule(key, name, date, starttime, endtime, mode, afterMode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the sheets before the framework's own handling.
        bottomSheets.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // This runs on every back press, and on the toolbar's up arrow through
        // onSupportNavigateUp. It runs whether the activity closes or only the sheets are hidden.
        startTimeScheduler();

        // When a sheet is open, back hides both sheets and clears both forms instead of leaving
        // the activity. Signed out, there are no sheets.
        if (bottomSheets == null || !bottomSheets.isBottomSheetVisible)
            super.onBackPressed();

        else {
            bottomSheets.time_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheets.location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            bottomSheets.resetLocSchedule();
            bottomSheets.resetTimeSchedule();
        }
    }

    @Override
    protected void onDestroy() {
        // menuTokenAds is null when no user was signed in at creation, so the pro values are
        // cleared only when the helper was built.
        if (menuTokenAds != null) menuTokenAds.removeProValues();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, including hiding open sheets instead of leaving. Returning
        // true marks the navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Opens the location sheet once both coarse and fine location are held. If either is missing,
     * it asks for both with MY_PERMISSIONS_REQUEST_GET_LOCATION. The sheet then opens from
     * onRequestPermissionsResult.
     */
    public void permissionCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // from Marshmallow on, location permissions have to be granted at runtime
            int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if ((coarseLocationPermission != PackageManager.PERMISSION_GRANTED) ||
                    (fineLocationPermission != PackageManager.PERMISSION_GRANTED)) {
                // if user have not given permission, requesting permission prompt
                if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) ||
                        (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))) {
                    // Both branches make the same request for both permissions with the same code.
                    ActivityCompat.requestPermissions(MainSchedulerActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_GET_LOCATION);

                } else {
                    ActivityCompat.requestPermissions(MainSchedulerActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_GET_LOCATION);
                }

            } else {
                // permission already given, showing the location bottom sheet
                bottomSheets.location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }

        } else {
            // Below Marshmallow, permissions are granted at install, so the sheet opens without a
            // check.
            bottomSheets.location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_GET_LOCATION:
                // Only the first result decides, which is coarse location, the first entry of the
                // request array. An empty array counts as denial; Android returns one when the
                // request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted by user, showing the location bottom sheet
                    bottomSheets.location_bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                } else {
                    // On denial the sheet stays closed. The user has to tap the fab again to
                    // repeat the request.
                    Toast.makeText(MainSchedulerActivity.this, "Press Allow to Continue", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // menuTokenAds exists only for a signed-in user, so the menu is prepared by the helper
        // only then. The super result is returned either way.
        if (mAuth.getCurrentUser() != null) {
            menuTokenAds.onPrepareOptionsMenu(menu, 1);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mAuth.getCurrentUser() != null) {
            // The helper handles the item, and super still runs afterwards. The return value comes
            // from super, not from the helper.
            menuTokenAds.onOptionsItemSelected(item, coordinatorLayout);
        }
        return super.onOptionsItemSelected(item);
    }

    public void showInterstitial() {
        // Showing is skipped when no ad has finished loading.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Sends TimeSchedulerService an intent whose action is Constants.ACTION.STOPFOREGROUND_ACTION.
     * It is called on each back press, and by TimeScheduler after it rewrites the alarm chain.
     */
    public void startTimeScheduler() {
        Intent intent = new Intent(MainSchedulerActivity.this, TimeSchedulerService.class);
        intent.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        startService(intent);
    }

    public void startLocationScheduler() {

        // Unlike the time service intent, this one carries no action.
        Intent intent = new Intent(MainSchedulerActivity.this, LocationForegroundService.class);
        startService(intent);
    }

    /**
     * Position 0 gives TimeScheduler and any other position gives LocationScheduler. With a count
     * of 2, only positions 0 and 1 occur, and titles follow the same mapping.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return TimeScheduler.newInstance();
            } else {
                return LocationScheduler.newInstance();
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Time";
            } else {
                return "Location";
            }
        }
    }


}
