/*
 * Turns a horizontal drag of a button inside a container into an on/off toggle reported to
 * WaverActivity. On touch down the container track and the matching on/off label appear, and moves
 * slide the button within the track. Reaching the left end while off, or the right end while on,
 * calls checkedStatus. On release the button glides back to the track centre and the track hides.
 */
package selnozo.com.disturb.waver;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DragExperimentTouchListener  implements View.OnTouchListener {
    FrameLayout container;
    Context context;
    TextView statusText;
    View draggedView;
    /**
     * dragging blocks a second touch down before release, touchDownX is the finger's x inside the
     * button at touch down, and expanded records whether the track is shown.
     */
    boolean dragging = false;
    float touchDownX = 0;
    boolean toggleOn = false;
    boolean expanded=false;
    AppCompatImageView icon;
    TextView onLabel,offLabel;

    public DragExperimentTouchListener(@NonNull FrameLayout container, @NonNull Context context, @NonNull AppCompatImageView icon,TextView statusText,TextView onLabel , TextView offLabel) {
        this.container = container;
        this.context = context;
        this.icon = icon;
        this.statusText = statusText;
        this.onLabel = onLabel;
        this.offLabel = offLabel;
    }


    /**
     * Hides the container from an animator update callback, so the change lands on the first
     * animation frame rather than immediately; the animated values are not read.
     */
    private void collapseButton(){
        final ValueAnimator va = ValueAnimator.ofInt(-1,0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                container.setVisibility(View.INVISIBLE);
            }
        });
        va.setDuration(100);
        va.start();
    }

    /**
     * Counterpart of collapseButton: it shows the container on the first animation frame.
     */
    private void expandButton(){

        final ValueAnimator va = ValueAnimator.ofInt(0,-1);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                container.setVisibility(View.VISIBLE);
            }
        });
        va.setDuration(100);
        va.start();
    }

   /**
    * Slides draggedView to the container's horizontal centre over 100 ms, so onTouch must have run
    * first to set draggedView. With container x 20, width 600 and a 100 px button, toX is 20 + 300
    * - 50 = 270.
    */
   public void MoveButton(){
        float toX = container.getX() + container.getWidth() / 2 - draggedView.getWidth() / 2;
        ValueAnimator va = ValueAnimator.ofFloat(draggedView.getX(), toX);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float animatedValue = (float) animation.getAnimatedValue();
                draggedView.setX(animatedValue);
                statusText.setText("Tap To Continue");
            }
        });
        va.setDuration(100);
        va.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps parent views from taking over the gesture mid-drag.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        draggedView = v;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reloaded on every event, so any assignment to toggleOn below only lasts for the rest of
        // this call.
        toggleOn = prefs.getBoolean("ToggleButtonState",false);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!dragging) {
                    dragging = true;
                    // Recorded in the button's own coordinates; later moves use the difference
                    // from it as the drag offset.
                    touchDownX = event.getX();
                    if (!expanded) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(25);
                        icon.setVisibility(View.INVISIBLE);
                        expandButton();
                        expanded = true;
                    }
                    if (toggleOn) {
                        statusText.setText("Swipe To Turn OFF");
                        offLabel.setVisibility(View.VISIBLE);
                        onLabel.setVisibility(View.INVISIBLE);
                    } else {
                        statusText.setText("Swipe To Turn On");
                        offLabel.setVisibility(View.INVISIBLE);
                        onLabel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // There is no break, so release falls through into the cancel handling and both end
            // the drag the same way.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                icon.setVisibility(View.VISIBLE);
                expanded = false;
                MoveButton();
                collapseButton();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:

            // Move falls through to here as well. The candidate left x is v.getX() plus the
            // finger's shift since touch down. With a 600 px container and a 100 px button, the
            // button moves only while that value stays between 50 and 550. At 50 or below the
            // second branch applies; at 550 or above the third does.
            case MotionEvent.ACTION_OUTSIDE:
                if(dragging) {
                    if (event.getX() + v.getX() - touchDownX < container.getWidth() - v.getWidth() / 2 && event.getX() + v.getX() - touchDownX > v.getWidth() / 2) {
                        v.setX(v.getX() + event.getX() - touchDownX);
                        v.setY(v.getY());
                    } else if (event.getX() + v.getX() - touchDownX < container.getWidth() - v.getWidth() / 2 && !toggleOn) {
                    /*
                    * If the button reached the left edge while off, turn it ON
                    * */
                        toggleOn = true;
                        ((WaverActivity) context).checkedStatus(true, 0);
                    } else if (event.getX() + v.getX() - touchDownX > v.getWidth() / 2 && toggleOn) {
                    /*
                    * If the button reached the right edge while on, turn it OFF
                    * */
                        ((WaverActivity) context).checkedStatus(false, 0);
                        toggleOn = false;
                    }
                }
                break;
            default:
                // Other actions are left unconsumed.
                return false;
        }

        return true;
    }

}
