package selnozo.com.disturb.contact_setting;

import android.app.Activity;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * First-run guide over the contact settings screen: the Sound tab, its file picker, the Vibrate
 * tab and the save button.
 */
public class ContactSettingsTapTarget {

    public static void initializeSettingsAudioTabTaps(Activity activity, View soundCard, View selectSoundFrame,
                                                      View vibrateCard, View saveButton) {
        new TapTargetSequence(activity)
                .targets(
                        TapTarget.forView(soundCard, "Sound", "Set a ringtone for this contact"),
                        TapTarget.forView(selectSoundFrame, "Select Sound", "Pick an audio file from the phone"),
                        TapTarget.forView(vibrateCard, "Vibrate", "Set how strongly the phone vibrates for this contact"),
                        TapTarget.forView(saveButton, "Save", "Save the settings for this contact"))
                .continueOnCancel(true)
                .start();
    }
}
