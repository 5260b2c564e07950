// Stand-in for the AdMob SDK's RewardedVideoAdListener: no ad network here. The stand-in rewarded
// video (MobileAds) calls loaded after a load, and opened, started, rewarded, closed on a show;
// it never fails to load and never leaves the application.
package com.google.android.gms.ads.reward;

/** Rewarded video events. */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
