/*
 * Looks up and holds the waver screen's views and wires its controls. Initiliaze must run first,
 * after the activity's layout is set, because onSetup and resetLayout use the views it finds.
 * onSetup makes the two floating buttons open and close a circular reveal panel, keeping
 * WaverActivity's switchExpanded and modeExpanded in step, and attaches the drag listener to the
 * swipe button. resetLayout returns that button to its resting place.
 */
package selnozo.com.disturb.waver;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnozo.com.disturb.R;

public class WaverInitializes {

    public FloatingActionButton swipe_btn;
    Activity activity;
    public AppCompatImageView swipe_btn_background;
    public LinearLayout main_linear_layout;
    public FrameLayout on_off_frame;
    public LinearLayout reveal_linear_layout_switch;
    public LinearLayout reveal_linear_layout_switch_lay;
    public FloatingActionButton main_floating_switch_select;
    public FloatingActionButton main_floating_mode_select;
    public TextView running_status;
    public TextView mode_textView;
    public CoordinatorLayout main_content_coordinateView;

    CircularRevealAnimationClass circularRevealAnimation;
    public TextView tap_swipe_textView;
    public TextView swipe_off_textView;
    public TextView swipe_on_textView;
    Animation  alphaAnimation;

    /**
     * activity must be a WaverActivity, because the listeners cast it to read its flags, density,
     * preferences and menuTokenAds.
     */
    public WaverInitializes(Activity activity) {

        this.activity = activity;

    }

    public void Initiliaze() {

        on_off_frame = activity.findViewById(R.id.on_off_frame);

        swipe_btn = activity.findViewById(R.id.swipe_btn);
        swipe_btn_background = activity.findViewById(R.id.swipe_btn_background);
        main_linear_layout = activity.findViewById(R.id.main_linear_layout);
        reveal_linear_layout_switch = activity.findViewById(R.id.reveal_linear_layout_switch);
        reveal_linear_layout_switch_lay = activity.findViewById(R.id.reveal_linear_layout_switch_lay);
        main_floating_switch_select = activity.findViewById(R.id.main_floating_switch_select);
        main_floating_mode_select = activity.findViewById(R.id.main_floating_mode_select);
        running_status = activity.findViewById(R.id.main_running_status);
        mode_textView = activity.findViewById(R.id.mode_textView);
        tap_swipe_textView = activity.findViewById(R.id.tap_swipe_textView);
        swipe_off_textView = activity.findViewById(R.id.swipe_off_textView);
        swipe_on_textView = activity.findViewById(R.id.swipe_on_textView);
        main_content_coordinateView = activity.findViewById(R.id.main_content_coordinateView);

        circularRevealAnimation = new CircularRevealAnimationClass();
        alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.circular_anim_alpha);

    }


    public void onSetup() {

        // Only one panel is open at a time: opening one hides the other button, and closing it
        // shows that button again.
        main_floating_switch_select.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                if (!((WaverActivity) activity).switchExpanded) {


                    main_floating_mode_select.setVisibility(View.INVISIBLE);
                    // Rotating by -180 on both opening and closing brings the button back to its
                    // start after a full open-and-close cycle.
                    main_floating_switch_select.animate().rotationBy(-180).setDuration(300).start();
                    main_floating_switch_select.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                    // pro_user and pro_tokens are read from menuTokenAds at click time, so
                    // menuTokenAds must exist by the first click.
                    circularRevealAnimation.AnimReveal("switch", ((WaverActivity) activity).screenDensity, main_linear_layout, reveal_linear_layout_switch, reveal_linear_layout_switch_lay, activity, activity, ((WaverActivity) activity).menuTokenAds.pro_user, ((WaverActivity) activity).menuTokenAds.pro_tokens);

                    ((WaverActivity) activity).switchExpanded = true;

                } else {

                    ((WaverActivity) activity).switchExpanded = false;

                    main_floating_mode_select.setVisibility(View.VISIBLE);
                    main_floating_switch_select.animate().rotationBy(-180).setDuration(300).start();
                    main_floating_switch_select.setImageResource(R.drawable.ic_dehaze_black_24dp);
                    circularRevealAnimation.AnimHide("switch", ((WaverActivity) activity).screenDensity, main_linear_layout, reveal_linear_layout_switch, reveal_linear_layout_switch_lay);


                }


            }
        });

        main_floating_mode_select.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                if (!((WaverActivity) activity).modeExpanded) {

                    main_floating_switch_select.setVisibility(View.INVISIBLE);

                    // The mode button turns a full 360 degrees each time, so it ends where it
                    // began after either click.
                    main_floating_mode_select.animate().rotationBy(360).setDuration(300).start();
                    main_floating_mode_select.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                    circularRevealAnimation.AnimReveal("mode", ((WaverActivity) activity).screenDensity, main_linear_layout, reveal_linear_layout_switch, reveal_linear_layout_switch_lay, activity, activity, ((WaverActivity) activity).menuTokenAds.pro_user, ((WaverActivity) activity).menuTokenAds.pro_tokens);
                    ((WaverActivity) activity).modeExpanded = true;

                } else {

                    ((WaverActivity) activity).modeExpanded = false;

                    main_floating_switch_select.setVisibility(View.VISIBLE);
                    main_floating_mode_select.animate().rotationBy(360).setDuration(300).start();
                    main_floating_mode_select.setImageResource(R.drawable.ic_hdr_strong_black_24dp);
                    circularRevealAnimation.AnimHide("mode", ((WaverActivity) activity).screenDensity, main_linear_layout, reveal_linear_layout_switch, reveal_linear_layout_switch_lay);

                }

            }
        });

        // Shows the stored work mode, or Sound/Vibrate when none is stored; it reads the
        // activity's preferences field, which onCreate sets before onSetup can run.
        mode_textView.setText(((WaverActivity) activity).preferences.getString("workmode", "Sound/Vibrate"));

        swipe_btn.setOnTouchListener(new DragExperimentTouchListener(on_off_frame, activity, swipe_btn_background, tap_swipe_textView, swipe_on_textView, swipe_off_textView));

    }


    /**
     * Puts the swipe button at the horizontal centre of on_off_frame, hides the frame and shows
     * the button's background. The widths are halved with integer division: a frame at x 100 and
     * width 601 with a 121-wide button gives 100 + 300 - 60 = 340. Before layout, both widths are
     * 0, so the button lands at the frame's x.
     */
    public void resetLayout() {

        swipe_btn.setX(on_off_frame.getX() + on_off_frame.getWidth() / 2 - swipe_btn.getWidth() / 2);
        on_off_frame.setVisibility(View.INVISIBLE);
        swipe_btn_background.setVisibility(View.VISIBLE);
        tap_swipe_textView.setText("Touch To Continue");


    }

}
