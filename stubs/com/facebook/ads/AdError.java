// Stand-in for Meta Audience Network's com.facebook.ads.AdError (the SDK is not served here).
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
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
    public static AdError noFill() {
        return new AdError(1001, "No fill (stand-in SDK)");
    }
}
