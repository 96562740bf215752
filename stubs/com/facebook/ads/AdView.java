/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

/** A banner: a real view that the caller adds to its layout once it has loaded. */
public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        // adSize is ignored here; the real AdView sizes the banner by it.
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the banner; once loaded and placed in a layout, its impression is logged. */
    public void loadAd() {
        final boolean fails = AdNetworks.loadFails("facebook", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (fails) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                listener.onAdLoaded(AdView.this);
                AdNetworks.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && getParent() != null && listener != null) {
                            AdNetworks.showSkipped("facebook", "banner");
                            listener.onLoggingImpression(AdView.this);
                        }
                    }
                });
            }
        });
    }

    /** Stops the banner: no callback arrives after this. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
