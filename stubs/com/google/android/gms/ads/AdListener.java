// Stand-in for the AdMob SDK's AdListener: no ad network here. The stand-in ads (InterstitialAd)
// call onAdLoaded when a load succeeds, and onAdOpened then onAdClosed when an ad is shown.
package com.google.android.gms.ads;

/** Ad events; every callback is empty, override the ones you need. */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdOpened() {}
    public void onAdClosed() {}
}
