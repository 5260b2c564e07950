// Stand-in for the AdMob SDK's AdRequest: no ad network here, so a request carries nothing that
// anyone reads; mediation extras are accepted and dropped (no mediation network is present).
package com.google.android.gms.ads;

import android.os.Bundle;

/** An ad request, built with {@link Builder}. */
public final class AdRequest {
    private AdRequest() {}

    /** Builds an {@link AdRequest}. */
    public static final class Builder {
        public Builder() {}

        /** Accepts a mediation adapter's extras; there is no mediation here, so they are dropped. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
