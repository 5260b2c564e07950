// Stand-in for the Tapjoy mediation adapter of the AdMob SDK: no ad network or mediation here.
// Only its class (a key for AdRequest.Builder.addNetworkExtrasBundle) and its extras builder,
// which builds an empty Bundle.
package com.google.ads.mediation.tapjoy;

import android.os.Bundle;

/** Tapjoy mediation adapter (no mediation here). */
public class TapjoyAdapter {
    /** Builds the adapter's extras: an empty Bundle. */
    public static final class TapjoyExtrasBundleBuilder {
        public TapjoyExtrasBundleBuilder() {}

        public Bundle build() {
            return new Bundle();
        }
    }
}
