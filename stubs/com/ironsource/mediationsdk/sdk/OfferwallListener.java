// Stand-in for the IronSource SDK's OfferwallListener: the offerwall events that the stand-in
// offerwall (IronSource) reports, each posted to the main looper.
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Offerwall events. */
public interface OfferwallListener {
    void onOfferwallAvailable(boolean available);

    void onOfferwallOpened();

    void onOfferwallShowFailed(IronSourceError error);

    /**
     * Credits earned: {@code credits} new ones, {@code totalCredits} so far. Returning false leaves
     * them pending: they come again on the next getOfferwallCredits().
     */
    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFailed(IronSourceError error);

    void onOfferwallClosed();
}
