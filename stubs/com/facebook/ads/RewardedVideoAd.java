/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworks;

/** A rewarded video: loaded once, shown once; watched through it earns the reward. */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                    listener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                } else {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Plays the loaded video: completed (reward) then closed, or only closed when skipped. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final boolean skipped = AdNetworks.showSkipped("facebook", "rewarded");
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onLoggingImpression(RewardedVideoAd.this);
                if (!skipped) {
                    listener.onRewardedVideoCompleted();
                }
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }
}
