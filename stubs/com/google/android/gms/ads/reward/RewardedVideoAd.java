/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

import standin.AdNetworks;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Made by the stand-in's MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (AdNetworks.loadFails("admob", adUnitId)) {
            final int code = adUnitId == null || adUnitId.isEmpty()
                    ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.ERROR_CODE_NO_FILL;
            AdNetworks.post(new Runnable() {
                public void run() {
                    loaded = false;
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(code);
                }
            });
            return;
        }
        AdNetworks.post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Plays the loaded video: watched through it grants the reward before the close; skipped it only closes. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        final boolean skipped = AdNetworks.showSkipped("admob", "video");
        AdNetworks.post(new Runnable() {
            public void run() {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
        AdNetworks.post(new Runnable() {
            public void run() {
                if (listener == null) return;
                if (!skipped) {
                    listener.onRewardedVideoCompleted();
                    // The reward is always type "reward", amount 1 here; the SDK gives what the ad
                    // unit is set to give.
                    listener.onRewarded(new RewardItem("reward", 1));
                }
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
