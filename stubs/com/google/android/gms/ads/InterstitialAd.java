// Stand-in for the AdMob SDK's InterstitialAd: no ad network here. loadAd(...) always succeeds
// (onAdLoaded, posted to the main looper); show() on a loaded ad "opens and closes" it at once
// (onAdOpened, then onAdClosed, each posted) and the ad is no longer loaded afterwards; show() on
// an ad that is not loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad. */
public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Starts a load that succeeds; a load asked for while one is pending or done is ignored. */
    public void loadAd(AdRequest adRequest) {
        // No ad unit id is needed here, unlike the real SDK, which throws IllegalStateException
        // when loadAd is called before setAdUnitId.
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
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: opened, then closed (both posted). Does nothing if none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
