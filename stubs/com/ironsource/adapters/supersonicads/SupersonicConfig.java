// Stand-in for the IronSource SDK's SupersonicConfig: no offerwall network here. It only keeps the
// client-side-callbacks switch; the stand-in offerwall (IronSource) always credits through
// client-side callbacks.
package com.ironsource.adapters.supersonicads;

/** Offerwall configuration (one per process). */
public final class SupersonicConfig {
    private static final SupersonicConfig INSTANCE = new SupersonicConfig();
    private boolean clientSideCallbacks;

    private SupersonicConfig() {}

    public static SupersonicConfig getConfigObj() {
        return INSTANCE;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
        this.clientSideCallbacks = clientSideCallbacks;
    }
}
