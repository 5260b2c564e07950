// Stand-in for the Chartboost mediation adapter of the AdMob SDK: no ad network or mediation here.
// Only its class (a key for AdRequest.Builder.addNetworkExtrasBundle) and its extras builder,
// which builds an empty Bundle.
package com.google.ads.mediation.chartboost;

import android.os.Bundle;

/** Chartboost mediation adapter (no mediation here). */
public class ChartboostAdapter {
    /** Builds the adapter's extras: an empty Bundle. */
    public static final class ChartboostExtrasBundleBuilder {
        public ChartboostExtrasBundleBuilder() {}

        public Bundle build() {
            return new Bundle();
        }
    }
}
