/*
 * Lets the user pick a custom ringtone and a vibration level for one contact, whose details arrive
 * as intent extras. A two-page ViewPager hosts ContactSettingsFragment pages: page 0 is sound and
 * page 1 is vibrate. The fragments write into this activity's shared fields by calling
 * fileNameUpdate and patternUpdate. Save calls updateDatabase, which stores a Contacts_Settings
 * record in Firebase under the signed-in user. When a ringtone was picked, it also writes that
 * ringtone to the system contact, and then the activity finishes.
 */
package selnozo.com.disturb.contact_setting;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import selnozo.com.disturb.R;
import selnozo.com.disturb.gettersetter.Contacts_Settings;
import selnozo.com.disturb.otherclasses.ColorSelectClass;
import selnozo.com.disturb.otherclasses.FirebaseInitializingClass;

public class ContactSettingsActivity extends AppCompatActivity{

    TextView numberText, nameText, alphabetText;
    /**
     * ringtoneName stays "" until a sound is picked or edit mode supplies one; strength is derived
     * from intensity in patternUpdate.
     */
    String contactName, contactNumber, contactId, contactUri, ringtoneName, strength;
    ViewPager viewPager;
    CardView soundCard, vibrateCard, alphaCard;
    LinearLayout saveDoneLayout;
    Button saveButton, cancelButton;
    SectionsPagerAdapter pagerAdapter;
    FirebaseAuth auth;
    DatabaseReference databaseReference;
    Contacts_Settings contactsSettings;
    /**
     * Set from the "edit" extra; when true, previously saved values pre-fill the pages and the
     * result is not set on save.
     */
    boolean editMode = false;
    long intensity;
    FirebaseAnalytics analytics;

    /**
     * Called by the sound fragment with the picked audio URI string; updateDatabase later saves it
     * and applies it to the contact.
     */
    public void fileNameUpdate(String ringtoneName){
        this.ringtoneName = ringtoneName;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_settings_activity);

        // Defaults for a new entry: if the user touches neither control, these are the values
        // saved.
        ringtoneName = "";
        strength = "default";
        intensity = 0;

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable backDrawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
            backDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(backDrawable);
        }

        contactName = getIntent().getStringExtra("name");
        contactUri = getIntent().getStringExtra("uri");
        contactNumber = getIntent().getStringExtra("number");
        contactId = getIntent().getStringExtra("id");
        editMode = getIntent().getBooleanExtra("edit", false);

        if(editMode){
            // Edit mode replaces the defaults with the saved values passed in by the caller.
            ringtoneName = getIntent().getStringExtra("fname");
            intensity = getIntent().getLongExtra("intensity", 0);
            strength = getIntent().getStringExtra("strength");
        }

        alphabetText = findViewById(R.id.contact_alphabet_tv);
        nameText = findViewById(R.id.contact_settings_name_tv);
        numberText = findViewById(R.id.contact_settings_number_tv);
        soundCard = findViewById(R.id.contact_settings_sound_btn);
        vibrateCard = findViewById(R.id.contact_settings_vibrate_btn);

        viewPager = findViewById(R.id.contact_setting_viewpager);
        saveButton = findViewById(R.id.settings_save_btn);
        cancelButton = findViewById(R.id.settings_cancel_btn);

        saveDoneLayout = findViewById(R.id.settings_save_done_layout);

        alphaCard = findViewById(R.id.contact_settings_alpha_card);

        // getItem reads editMode, ringtoneName and intensity, so those are assigned above before
        // the adapter is attached.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        auth = FirebaseAuth.getInstance();
        databaseReference = FirebaseInitializingClass.getDatabase().getReference();

        viewPager.setAdapter(pagerAdapter);

        // The first character, upper-cased, fills the initial badge, e.g. "alice" shows "A".
        alphabetText.setText(contactName.toUpperCase().substring(0, 1));
        nameText.setText(contactName);
        numberText.setText(contactNumber);

        soundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page indexes match SectionsPagerAdapter.getItem: 0 is Sound, 1 is Vibrate.
                viewPager.setCurrentItem(0);
            }
        });

        vibrateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        //Background color of the card showing the contact's initial.
        alphaCard.setCardBackgroundColor(getResources().getColor(ColorSelectClass.arrayInitialization()));

        //Scrolling logic for viewpager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int coloredCard;

                // position is the left-hand page while a drag is in progress, so the sound
                // highlight holds until the vibrate page has fully settled at position 1.
                if(position == 0){
                    soundCard.setCardBackgroundColor(getResources().getColor(R.color.tw__composer_red));
                    coloredCard = R.color.tw__composer_red;
                    vibrateCard.setCardBackgroundColor(getResources().getColor(R.color.tw__composer_deep_gray));
                }else{
                    vibrateCard.setCardBackgroundColor(getResources().getColor(R.color.tw__composer_blue));
                    coloredCard = R.color.tw__composer_blue;
                    soundCard.setCardBackgroundColor(getResources().getColor(R.color.tw__composer_deep_gray));
                }

                // Save and Cancel take the colour of whichever card is highlighted.
                saveButton.setBackgroundColor(getResources().getColor(coloredCard));
                cancelButton.setBackgroundColor(getResources().getColor(coloredCard));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() { //Save Button listener
            @Override
            public void onClick(View view) {
                updateDatabase();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() { //Cancel button listener
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        analytics = FirebaseAnalytics.getInstance(this);

    } //END ONCREATE METHOD

    @Override
    public boolean onSupportNavigateUp() { //Back arrow in the header
        // The header arrow behaves like back, closing without saving.
        onBackPressed();
        return true;
    }

    /**
     * pos is the seek bar progress plus one, so 1 to 10: 1–2 weakest, 3–4 weak, 5–6 default, 7–8
     * strong, 9–10 strongest. For example, 7 gives "strong"; any value outside 1–8, including 0,
     * falls to "strongest".
     */
    public void patternUpdate(int pos){ //Getting the intensity and mapping it to strength here

        intensity = pos;

        if(pos > 0 && pos < 3){
            strength = "weakest";
        }else if(pos > 2 && pos < 5){
            strength = "weak";
        }else if(pos > 4 && pos < 7){
            strength = "default";
        }else if(pos > 6 && pos < 9){
            strength = "strong";
        }else{
            strength = "strongest";
        }

    }

    public void updateDatabase(){

        // Built from the current fields, so in edit mode any value the user did not change keeps
        // what the intent supplied.
        contactsSettings = new Contacts_Settings(contactNumber, contactName, contactUri, contactId, ringtoneName, strength, intensity);
        // The key is the last nine characters after removing whitespace and dashes. E.g. "+1
        // 555-123-4567" becomes "+15551234567", then "551234567". A number written with or without
        // a country prefix therefore lands on the same key. A shorter number, e.g. "112", is kept
        // whole.
        String cNumber = contactNumber.replaceAll("\\s+","").replace("-", "");
        cNumber = cNumber.substring(Math.max(0, cNumber.length() - 9));

        // Path is Contacts_Settings/<uid>/<number key>; setValue replaces any earlier record at
        // that key, so saving again overwrites it. A signed-in Firebase user is required.
        databaseReference.child("Contacts_Settings").child(auth.getCurrentUser().getUid()).child(cNumber)
                .setValue(contactsSettings);

        // contactId appended to the Contacts content URI addresses that contact's row.
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);//Contact uri

        ContentValues values = new ContentValues(); //Entry into the row
        // The system contact is updated only when a ringtone was chosen; with "" its existing
        // ringtone is left as it is.
        if(!ringtoneName.equals("")){
            // The raw contact id is taken from the last path segment of the contact URI extra.
            values.put(ContactsContract.Data.RAW_CONTACT_ID, Uri.parse(contactUri).getLastPathSegment());
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneName);
            getContentResolver().update(uri, values, null, null);
        }

        Toast.makeText(ContactSettingsActivity.this, "Settings Saved", Toast.LENGTH_SHORT).show();

        // Analytics user property
        analytics.setUserProperty("user_type", "custom");

        // Only a new entry reports RESULT_OK to the launching activity; in edit mode the result is
        // left unset.
        if(!editMode){
            setResult(Activity.RESULT_OK, new Intent());
        }

        finish();
    }

    /**
     * Creates one fragment per page with its starting values as arguments. FragmentPagerAdapter
     * keeps created fragments, so getItem runs only when a page is first needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                if(editMode){
                    // Only the sound page receives the file name and only the vibrate page the
                    // intensity; the other slot gets "" or 0.
                    return ContactSettingsFragment.newInstance("Sound", ringtoneName, 0, true);
                }else{
                    return ContactSettingsFragment.newInstance("Sound", "", 0, false);
                }

            }else{
                if(editMode){
                    return ContactSettingsFragment.newInstance("Vibrate", "", intensity, true);
                }else{
                    return ContactSettingsFragment.newInstance("Vibrate", "", 0, false);
                }
            }
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }
    }

}
