// Stand-in for IronSource's com.ironsource.mediationsdk.logger.IronSourceError (the SDK is not served here).
package com.ironsource.mediationsdk.logger;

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

    /** The error every stand-in load ends with. */
    public static IronSourceError noFill() {
        return new IronSourceError(509, "No fill (stand-in SDK)");
    }
}
