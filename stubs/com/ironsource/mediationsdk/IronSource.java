/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk): not the real SDK; a plain
 * stand-in that lets the IronSource adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "ironsource"; the id of a load is the app key given to init), and every callback
 * arrives later on the main looper.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import standin.AdNetworks;

/**
 * Interstitials load on request (loadInterstitial); a rewarded video loads by itself once its ad
 * unit is initialised, and again after each show. Each loaded ad is shown once.
 */
public final class IronSource {
    /**
     * Two units only; IronSource's AD_UNIT also has BANNER and OFFERWALL.
     */
    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;

    private IronSource() {
    }

    /**
     * Takes one unit, unlike IronSource's init, which takes a varargs list of units; the activity
     * is ignored.
     */
    public static synchronized void init(Activity activity, String key, AD_UNIT adUnit) {
        appKey = key;
        if (adUnit == AD_UNIT.REWARDED_VIDEO) {
            loadRewardedVideo();
        }
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static synchronized void loadInterstitial() {
        final boolean fails = AdNetworks.loadFails("ironsource", appKey);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                interstitialReady = !fails;
                if (interstitialListener == null) {
                    return;
                }
                if (fails) {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(1, "no fill"));
                } else {
                    interstitialListener.onInterstitialAdReady();
                }
            }
        });
    }

    public static synchronized boolean isInterstitialReady() {
        return interstitialReady;
    }

    /** Plays the loaded interstitial: opened, shown, closed. A failed show when none is loaded. */
    public static synchronized void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        if (ready) {
            AdNetworks.showSkipped("ironsource", "interstitial");
        }
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialListener == null) {
                    return;
                }
                if (!ready) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(2, "no ad loaded"));
                    return;
                }
                // onInterstitialAdClicked is never called here; IronSource calls it when the ad is
                // clicked.
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    /**
     * Plays the available video: opened, started, ended and rewarded (unless skipped), closed; then
     * the next video loads. A failed show when none is available.
     */
    public static synchronized void showRewardedVideo() {
        final boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        final boolean skipped = available && AdNetworks.showSkipped("ironsource", "rewarded");
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoListener listener = rewardedVideoListener;
                if (!available) {
                    if (listener != null) {
                        listener.onRewardedVideoAdShowFailed(new IronSourceError(2, "no ad loaded"));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onRewardedVideoAvailabilityChanged(false);
                    // onRewardedVideoAdClicked is never called here either.
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoAdStarted();
                    if (!skipped) {
                        listener.onRewardedVideoAdEnded();
                        listener.onRewardedVideoAdRewarded(new Placement("rewarded"));
                    }
                    listener.onRewardedVideoAdClosed();
                }
                loadRewardedVideo();
            }
        });
    }

    private static synchronized void loadRewardedVideo() {
        final boolean fails = AdNetworks.loadFails("ironsource", appKey);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = !fails;
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(!fails);
                }
            }
        });
    }
}
