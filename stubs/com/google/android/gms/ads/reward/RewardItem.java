// Stand-in for the AdMob SDK's RewardItem: no ad network here. The stand-in rewarded video
// (MobileAds) always rewards amount 1 of type "tokens".
package com.google.android.gms.ads.reward;

/** What a rewarded video grants. */
public interface RewardItem {
    int getAmount();

    String getType();
}
