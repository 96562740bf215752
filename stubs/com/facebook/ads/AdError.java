/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

/** Why a load failed: a code and a message. */
public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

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
}
