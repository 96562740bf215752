/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk): not the real SDK; a plain
 * stand-in that lets the IronSource adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "ironsource"; the id of a load is the app key given to init), and every callback
 * arrives later on the main looper.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(IronSourceError error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(IronSourceError error);

    void onInterstitialAdClicked();
}
