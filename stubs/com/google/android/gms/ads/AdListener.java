/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }
}
