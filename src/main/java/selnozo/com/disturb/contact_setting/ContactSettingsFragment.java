/*
 * One page of the contact settings pager, showing either a sound picker or a vibration seek bar
 * depending on its "mode_type" argument. The sound page checks READ_EXTERNAL_STORAGE, requesting
 * it on Android M and above, and then opens a system audio chooser. The picked URI goes to the
 * host activity through fileNameUpdate. The vibrate page reports each level from 1 to 10 through
 * patternUpdate. It casts getActivity() to ContactSettingsActivity and reads that activity's
 * pager, cards and save button, so it works only inside that activity.
 */
package selnozo.com.disturb.contact_setting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import selnozo.com.disturb.R;

public class ContactSettingsFragment extends Fragment{

    /**
     * Matches the permission dialog's answer in onRequestPermissionsResult; kept apart from
     * requestCode, which tags the chooser result.
     */
    private static final int MY_PERMISSIONS_REQUEST_GET_RINGTONE = 102;

    LinearLayout soundLayout, vibrateLayout;
    TextView soundSelectText, vibrateLevelText, soundFileNameText;

    String modeType, fileName;

    /**
     * Tags the audio chooser launch so onActivityResult can recognise its result.
     */
    int requestCode = 1102;
    View rootView;

    SeekBar vibrateSeekBar;
    FrameLayout selectSoundFrame;
    AppCompatImageView swipeLeftView, swipeRightView;
    SharedPreferences preferences;
    long intensity;
    boolean editMode;

    /**
     * Defaults for a new entry; onCreateView always sets modeType from the arguments, but sets the
     * others only in edit mode.
     */
    public ContactSettingsFragment() { //Default values
        modeType = "Sound";
        fileName = "";
        intensity = 0;
        editMode = false;
    }

    /**
     * Values travel in the arguments bundle, which Android keeps when it recreates the fragment,
     * unlike fields set by a constructor.
     */
    public static ContactSettingsFragment newInstance(String type, String fileName, long intensity, boolean mode){

        Bundle bundle = new Bundle();
        bundle.putString("mode_type", type);
        bundle.putString("fname", fileName);
        bundle.putLong("intensity", intensity);
        bundle.putBoolean("edit", mode);


        ContactSettingsFragment fragment = new ContactSettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if(reqCode == requestCode){
            if(resultCode == Activity.RESULT_OK){
                // The content URI string itself is stored as the ringtone. The label is its last
                // segment plus ".mp3", e.g. a URI ending in "/42" shows "42.mp3".
                Uri uri = data.getData();
                ((ContactSettingsActivity) getActivity()).fileNameUpdate(uri.toString());
                soundSelectText.setText("Change");
                soundFileNameText.setText(uri.getLastPathSegment().concat(".mp3"));
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.contact_settings_fragment, container, false);
        modeType = getArguments().getString("mode_type");

        // Saved values are read only when the edit flag is true; otherwise the constructor
        // defaults stay.
        if(getArguments().getBoolean("edit")){
            editMode = getArguments().getBoolean("edit");
            fileName = getArguments().getString("fname");
            intensity = getArguments().getLong("intensity");
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        soundLayout = rootView.findViewById(R.id.contact_sound_layout);
        vibrateLayout = rootView.findViewById(R.id.contact_vibrate_layout);

        swipeLeftView  = rootView.findViewById(R.id.contact_setting_swipe_left);
        swipeRightView  = rootView.findViewById(R.id.contact_setting_swipe_right);

        soundFileNameText = rootView.findViewById(R.id.sound_file_name_tv);

        // Each page hides the other page's layout and shows only the arrow pointing to the other
        // page: sound shows the right arrow, vibrate the left.
        if(modeType.equals("Sound")){
            soundLayout.setVisibility(View.VISIBLE);
            vibrateLayout.setVisibility(View.INVISIBLE);
            swipeLeftView.setVisibility(View.INVISIBLE);
            swipeRightView.setVisibility(View.VISIBLE);
        }else if(modeType.equals("Vibrate")){
            soundLayout.setVisibility(View.INVISIBLE);
            vibrateLayout.setVisibility(View.VISIBLE);
            swipeLeftView.setVisibility(View.VISIBLE);
            swipeRightView.setVisibility(View.INVISIBLE);
        }

        selectSoundFrame = rootView.findViewById(R.id.select_sound_file_frame);
        soundSelectText = rootView.findViewById(R.id.sound_select_tv);
        vibrateLevelText = rootView.findViewById(R.id.vibrate_level_tv);
        vibrateSeekBar = rootView.findViewById(R.id.vibrate_seekbar);

        // The guided tour runs once per install; the flag is cleared right after starting it. It
        // points at the activity's views, so they must already exist.
        if(preferences.getBoolean("custom_contact_settings_first_run", true)){
            ContactSettingsTapTarget.initializeSettingsAudioTabTaps(getActivity(),
                    ((ContactSettingsActivity)getActivity()).soundCard,
                    selectSoundFrame,
                    ((ContactSettingsActivity)getActivity()).vibrateCard,
                    ((ContactSettingsActivity)getActivity()).saveButton);

            preferences.edit().putBoolean("custom_contact_settings_first_run", false).apply();
        }

        if(editMode){
            if(modeType.equals("Sound")){
                // An empty file name means no ringtone was saved, so the default label stays.
                if(!fileName.equals("")){
                    soundSelectText.setText("Change");
                    soundFileNameText.setText(fileName.concat(".mp3"));
                }
            }else if(modeType.equals("Vibrate")){
                // Progress is 0-based and intensity 1-based, so a saved 7 sets progress 6 and
                // label "7". The listener is attached only afterwards, so this pre-fill does not
                // call patternUpdate.
                vibrateSeekBar.setProgress((int)(intensity-1));
                vibrateLevelText.setText(String.valueOf(intensity));
            }
        }

        //Listeners
        swipeLeftView.setOnClickListener(new SwipeClickListener());
        swipeRightView.setOnClickListener(new SwipeClickListener());

        // Seekbar Listener
        vibrateSeekBar.setMax(9);
        vibrateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label and the activity get i+1 while the local field keeps i, e.g. progress
                // 4 shows "5" and patternUpdate(5) sets "default".
                vibrateLevelText.setText(String.valueOf(i+1));
                ((ContactSettingsActivity)getActivity()).patternUpdate(i+1);
                intensity = i;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Select Sound Listener
        selectSoundFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionCheck();
            }
        });

        return rootView;
    }

    private class SwipeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            // The left arrow returns to page 0 and the right arrow moves to page 1.
            switch (view.getId()){
                case R.id.contact_setting_swipe_left:
                    ((ContactSettingsActivity)getActivity()).viewPager.setCurrentItem(0);
                    break;
                case R.id.contact_setting_swipe_right:
                    ((ContactSettingsActivity)getActivity()).viewPager.setCurrentItem(1);
                    break;
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case MY_PERMISSIONS_REQUEST_GET_RINGTONE:
                // The chooser opens only on a grant; a denial shows a toast and the user must tap
                // again.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent();
                    intent.setType("audio/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, this.requestCode);
                }else{
                    Toast.makeText(getActivity(), "Press Allow to Continue", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void permissionCheck(){
        // Below M the permission is granted at install, so the chooser opens directly. Both
        // rationale branches make the same request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_GET_RINGTONE);

                } else {

                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_GET_RINGTONE);
                }
            } else {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, requestCode);
            }
        } else {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, requestCode);
        }
    }

}
