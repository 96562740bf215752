/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; the load
 * shared by the stand-in's interstitial and rewarded video (network key "facebook"); the callback
 * arrives later on the main looper.
 */
package com.facebook.ads;

import standin.AdNetworks;

/** A full-screen ad: loaded once, shown once, then loaded again for the next show. */
abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    L listener;
    boolean loaded;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fails = AdNetworks.loadFails("facebook", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                loaded = !fails;
                if (listener == null) {
                    return;
                }
                if (fails) {
                    listener.onError(FullScreenAd.this, AdError.NO_FILL);
                } else {
                    listener.onAdLoaded(FullScreenAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }
}
