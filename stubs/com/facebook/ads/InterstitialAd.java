/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworks;

/** A full-screen ad: loaded once, shown once, then loaded again for the next show. */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    /** A stand-in ad does not expire while it waits to be shown. */
    public boolean isAdInvalidated() {
        return false;
    }

    /** Plays the loaded ad through (or closes it early when skipped); false when none is loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        AdNetworks.showSkipped("facebook", "interstitial");
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
