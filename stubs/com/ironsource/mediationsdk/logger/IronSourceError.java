/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk): not the real SDK; a plain
 * stand-in that lets the IronSource adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "ironsource"; the id of a load is the app key given to init), and every callback
 * arrives later on the main looper.
 */
package com.ironsource.mediationsdk.logger;

/**
 * No getErrorCode or getErrorMessage here, unlike IronSource's class.
 */
public class IronSourceError {
    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
