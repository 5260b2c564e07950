// Stand-in for the AdMob SDK's RewardedVideoAd: no ad network here; the only implementation is
// the one MobileAds.getRewardedVideoAdInstance gives (see MobileAds for how it behaves).
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video ad. */
public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    boolean isLoaded();

    void show();
}
