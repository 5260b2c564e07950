// Stand-in for the AdMob SDK's MobileAds entry point: no ad network here. initialize(...) does
// nothing. getRewardedVideoAdInstance(...) gives a rewarded video ad whose loads always succeed
// (onRewardedVideoAdLoaded, posted to the main looper) and whose show() plays at once:
// onRewardedVideoAdOpened, onRewardedVideoStarted, onRewarded(reward), onRewardedVideoAdClosed,
// each posted in that order; the ad is no longer loaded once shown. The reward is always
// REWARD_AMOUNT (1) of REWARD_TYPE ("tokens").
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/** Entry point of the ads SDK. */
public final class MobileAds {
    /** The amount every stand-in rewarded video grants. */
    private static final int REWARD_AMOUNT = 1;
    /** The type of every stand-in rewarded video's reward. */
    private static final String REWARD_TYPE = "tokens";

    private MobileAds() {}

    /** Initializes the SDK: nothing to do here. */
    public static void initialize(Context context, String applicationCode) {}

    /** A new rewarded video ad (see the top of this file for how it behaves). */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad on every call here, unlike the real SDK, which gives one shared instance, so
        // listeners and loaded state are not shared between callers.
        return new StandInRewardedVideoAd();
    }

    private static final class StandInRewardedVideoAd implements RewardedVideoAd {
        private final Handler main = new Handler(Looper.getMainLooper());
        private RewardedVideoAdListener listener;
        private boolean loading;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest adRequest) {
            if (loading || loaded) {
                return;
            }
            loading = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdOpened();
                    }
                }
            });
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoStarted();
                    }
                }
            });
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewarded(new RewardItem() {
                            @Override
                            public int getAmount() {
                                // The real reward's amount and type come from the ad unit's
                                // settings; here they never change.
                                return REWARD_AMOUNT;
                            }

                            @Override
                            public String getType() {
                                return REWARD_TYPE;
                            }
                        });
                    }
                }
            });
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRewardedVideoAdClosed();
                    }
                }
            });
        }
    }
}
