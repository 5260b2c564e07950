// Stand-in for the AdMob SDK's banner AdView: no ad network here. It is a real (empty) view, so
// layouts can inflate it; it reads no XML attributes, and loadAd(...) always succeeds and shows
// nothing (a blank banner area).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner ad view; here an empty FrameLayout. */
public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Loads a banner: always succeeds, and the banner stays blank. */
    public void loadAd(AdRequest adRequest) {
    }
}
