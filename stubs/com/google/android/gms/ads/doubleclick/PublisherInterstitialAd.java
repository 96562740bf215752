/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import standin.AdNetworks;

public final class PublisherInterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        // A missing ad unit ID fails the load here; the SDK throws IllegalStateException instead.
        if (AdNetworks.loadFails("admob", adUnitId)) {
            final int code = adUnitId == null || adUnitId.isEmpty()
                    ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_NO_FILL;
            AdNetworks.post(new Runnable() {
                public void run() {
                    loaded = false;
                    if (adListener != null) adListener.onAdFailedToLoad(code);
                }
            });
            return;
        }
        AdNetworks.post(new Runnable() {
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad: it opens, plays through and closes (a skipped show is closed early). */
    public void show() {
        if (!loaded) return;
        loaded = false;
        AdNetworks.showSkipped("admob", "interstitial");
        AdNetworks.post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdOpened();
            }
        });
        AdNetworks.post(new Runnable() {
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
