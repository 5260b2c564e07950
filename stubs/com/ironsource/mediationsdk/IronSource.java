// Stand-in for the IronSource SDK's IronSource entry point, for its offerwall only: no offerwall
// network here. Every callback is posted to the main looper (one per process, as the SDK's state
// is):
// - init(..., AD_UNIT.OFFERWALL) makes the offerwall available: onOfferwallAvailable(true).
// - showOfferwall(placement) on an available offerwall is one visit: onOfferwallOpened, then the
//   visit's CREDITS_PER_VISIT (2) credits through onOfferwallAdCredited(2, totalCredits, false),
//   then onOfferwallClosed. Credits the listener does not accept (it returns false, or there is no
//   listener) stay pending. Before init, showOfferwall reports onOfferwallShowFailed.
// - getOfferwallCredits() delivers the pending credits, if any, through onOfferwallAdCredited;
//   with none pending it reports nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

/** The offerwall SDK's entry point (see the top of this file). */
public final class IronSource {
    /** Credits one offerwall visit earns. */
    private static final int CREDITS_PER_VISIT = 2;
    /** Error code of a show asked for while the offerwall is not available. */
    private static final int ERROR_OFFERWALL_NOT_AVAILABLE = 1;

    /** Ad units; only the offerwall is here. */
    public enum AD_UNIT { OFFERWALL }

    private static OfferwallListener listener;
    private static boolean offerwallAvailable;
    private static String userId;
    private static int totalCredits;
    private static int pendingCredits;

    private IronSource() {}

    /**
     * Ignores the activity and app key and reports availability with no network call, unlike the
     * IronSource SDK.
     */
    public static synchronized void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        boolean offerwall = false;
        for (AD_UNIT unit : adUnits) {
            offerwall |= unit == AD_UNIT.OFFERWALL;
        }
        if (!offerwall) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener l;
                synchronized (IronSource.class) {
                    offerwallAvailable = true;
                    l = listener;
                }
                if (l != null) {
                    l.onOfferwallAvailable(true);
                }
            }
        });
    }

    /**
     * Kept, but nothing in this stub reads it.
     */
    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static synchronized boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    /** One offerwall visit (see the top of this file). */
    public static synchronized void showOfferwall(String placementName) {
        if (!offerwallAvailable) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    OfferwallListener l = currentListener();
                    if (l != null) {
                        l.onOfferwallShowFailed(new IronSourceError(ERROR_OFFERWALL_NOT_AVAILABLE,
                                "Offerwall is not available"));
                    }
                }
            });
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener l = currentListener();
                if (l != null) {
                    l.onOfferwallOpened();
                }
            }
        });
        // A fixed two credits per visit, with totalCreditsFlag always false, where the IronSource
        // offerwall credits what its server reports.
        main().post(new Runnable() {
            @Override
            public void run() {
                synchronized (IronSource.class) {
                    totalCredits += CREDITS_PER_VISIT;
                }
                deliverCredits(CREDITS_PER_VISIT);
            }
        });
        main().post(new Runnable() {
            @Override
            public void run() {
                OfferwallListener l = currentListener();
                if (l != null) {
                    l.onOfferwallClosed();
                }
            }
        });
    }

    /** Delivers the pending credits, if any (posted); nothing when none are pending. */
    public static void getOfferwallCredits() {
        // Never calls onGetOfferwallCreditsFailed and makes no server request, unlike the
        // IronSource SDK.
        main().post(new Runnable() {
            @Override
            public void run() {
                int credits;
                synchronized (IronSource.class) {
                    credits = pendingCredits;
                    pendingCredits = 0;
                }
                if (credits > 0) {
                    deliverCredits(credits);
                }
            }
        });
    }

    /**
     * Empty, as is onResume, where the IronSource SDK tracks the activity lifecycle.
     */
    public static void onPause(Activity activity) {}

    public static void onResume(Activity activity) {}

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static synchronized OfferwallListener currentListener() {
        return listener;
    }

    /** Offers credits to the listener; what it does not accept stays pending. */
    private static void deliverCredits(int credits) {
        OfferwallListener l;
        int total;
        synchronized (IronSource.class) {
            l = listener;
            total = totalCredits;
        }
        boolean accepted = l != null && l.onOfferwallAdCredited(credits, total, false);
        if (!accepted) {
            synchronized (IronSource.class) {
                pendingCredits += credits;
            }
        }
    }
}
