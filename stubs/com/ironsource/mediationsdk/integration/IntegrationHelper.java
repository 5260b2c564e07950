// Stand-in for the IronSource SDK's IntegrationHelper: no offerwall network here, so there is no
// integration to validate; validateIntegration does nothing.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

/** Integration check (a no-op here). */
public final class IntegrationHelper {
    private IntegrationHelper() {}

    /**
     * Empty here, where the IronSource helper logs its integration checks.
     */
    public static void validateIntegration(Activity activity) {}
}
