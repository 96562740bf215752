/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import standin.AdNetworks;

/** A banner: a real view that the caller adds to its layout; a successful load shows the banner in it. */
public class PublisherAdView extends FrameLayout {
    private AdSize[] adSizes;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(PublisherAdRequest request) {
        // Unset ad sizes go unchecked, and an unset unit ID fails the load; the SDK throws
        // IllegalStateException.
        if (AdNetworks.loadFails("admob", adUnitId)) {
            final int code = adUnitId == null || adUnitId.isEmpty()
                    ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_NO_FILL;
            AdNetworks.post(new Runnable() {
                public void run() {
                    if (!destroyed && adListener != null) adListener.onAdFailedToLoad(code);
                }
            });
            return;
        }
        AdNetworks.post(new Runnable() {
            public void run() {
                if (destroyed) return;
                AdNetworks.showSkipped("admob", "banner");
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
