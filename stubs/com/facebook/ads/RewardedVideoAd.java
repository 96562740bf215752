/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;

import standin.AdNetworks;

/** A rewarded video: loaded once, shown once; watched through it earns the reward. */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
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
