/*
 * Plays circular reveal and hide animations on a content panel anchored to a button, and when a
 * reveal starts it fills the panel with either the mode picker or the switch-mode picker.
 * AnimReveal and AnimHide compute the same circle centre from the anchor and the passed density,
 * so a hide shrinks the circle back toward the point where the reveal grew it. Both methods need
 * Lollipop or later.
 */
package selnozo.com.disturb.waver;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class CircularRevealAnimationClass {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void AnimReveal(String from , float density , LinearLayout anchor , LinearLayout rootLayout , LinearLayout contentLayout, Activity activity, Context context, boolean premium, long coins_available){
        // The centre sits on the anchor's left edge for "mode" and on its right edge otherwise,
        // then shifts left by 16dp plus 28dp. With density 2 and a right edge of 500 px, x is 500
        // - 88 = 412.
        int dx,dy;
        if(from.equals("mode")){
            dx = anchor.getLeft();
        }else{
            dx = anchor.getRight();
        }
        dy = anchor.getTop();
        // The radius is the anchor's diagonal, so a 300 by 400 px anchor gives 500 px.
        int finalRadius = (int) Math.hypot(anchor.getWidth(), anchor.getHeight());

        FrameLayout.LayoutParams contentLayoutParams =
                (FrameLayout.LayoutParams) contentLayout.getLayoutParams();

        // The panel takes the anchor's height before animating, so the reveal covers the same band
        // as the anchor. The panel's layout params must be FrameLayout params or the cast fails.
        contentLayoutParams.height = anchor.getHeight();
        contentLayout.setLayoutParams(contentLayoutParams);

        Animator anim = ViewAnimationUtils.createCircularReveal(contentLayout, (int) (dx-(density*16 + 28*density)), dy, 0 , finalRadius);
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The picker is built as the reveal begins, so its rows fill in while the circle
                // grows. premium and coins_available are only passed to the switch picker.
                if(from.equals("mode")){
                    ModeRevealLayout rvLayout = new ModeRevealLayout(activity,context);
                    rvLayout.Initialization();
                }else{
                    SwitchRevealLayout swLayout = new SwitchRevealLayout(activity,context, premium, coins_available);
                    swLayout.Initialization();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Both views are made visible before start so the growing circle has content to uncover.
        contentLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);

        anim.start();

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void AnimHide(String from, final float density , LinearLayout anchor, final LinearLayout rootLayout , final LinearLayout contentLayout){

        int dx,dy;
        if(from.equals("mode")){
            dx = (int)(anchor.getLeft() - (density * 16 + 28 * density));
        }else{
            dx = (int)(anchor.getRight() - (density * 16 + 28*density));
        }
        dy = anchor.getTop();
        int initialRadius = (int) Math.hypot(anchor.getWidth(), anchor.getHeight());

        // Mirrors the reveal: the radius runs from the anchor diagonal down to 0 over 400 ms.
        Animator anim = ViewAnimationUtils.createCircularReveal(contentLayout, dx, dy, initialRadius , 0);
        anim.setDuration(400);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The views are hidden only once the shrinking circle has finished.
                contentLayout.setVisibility(View.GONE);
                rootLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }
}
