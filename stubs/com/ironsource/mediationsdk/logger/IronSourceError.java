// Stand-in for the IronSource SDK's IronSourceError: an error code with its message, as the
// stand-in offerwall (IronSource) reports a show that it cannot serve.
package com.ironsource.mediationsdk.logger;

/** An offerwall error. */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
