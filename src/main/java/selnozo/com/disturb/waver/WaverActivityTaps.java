/*
 * Shows a guided tour over three controls of the waver screen, one highlighted target after
 * another, each with a title and a short hint. It reads the views from activity.initializes, so it
 * must run after those fields hold the laid-out views.
 */
package selnozo.com.disturb.waver;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

/**
 * First-run guide over the waver screen's controls: the swipe button, then the switch and mode
 * buttons.
 */
public class WaverActivityTaps {

    public static void showTaps(WaverActivity activity) {
        // continueOnCancel(true) makes a target tapped away move on to the next one instead of
        // ending the whole tour.
        new TapTargetSequence(activity)
                .targets(
                        TapTarget.forView(activity.initializes.swipe_btn, "Swipe to Start",
                                "Tap the button, then drag it to the other end to turn the waver on or off"),
                        TapTarget.forView(activity.initializes.main_floating_switch_select, "Choose a Profile",
                                "Pick the profiles to switch between when the phone is covered"),
                        TapTarget.forView(activity.initializes.main_floating_mode_select, "Single or Switch",
                                "Use one profile, or switch between two"))
                .continueOnCancel(true)
                .start();
    }
}
