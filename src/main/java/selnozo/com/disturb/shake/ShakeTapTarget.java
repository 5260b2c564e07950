package selnozo.com.disturb.shake;

import android.app.Activity;
import android.widget.CheckBox;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

/**
 * First-run guide on the shake screen's master check box.
 */
public class ShakeTapTarget {

    public static void initializeShakeActivityTaps(Activity activity, CheckBox shakeCheckBox) {
        TapTargetView.showFor(activity, TapTarget.forView(shakeCheckBox, "Allow Shake",
                "Check this to change the profile by shaking the phone once, twice or thrice"));
    }
}
