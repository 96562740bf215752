/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

import standin.AdNetworks;

/** A rewarded video: preloaded once, shown once; watched through it earns the reward. */
public class AppLovinIncentivizedInterstitial {
    private AppLovinAd loaded;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        final boolean fails = AdNetworks.loadFails("applovin", "INCENTIVIZED");
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    if (listener != null) {
                        listener.failedToReceiveAd(204); // no ad to fill
                    }
                    return;
                }
                loaded = new AppLovinAd() {
                };
                if (listener != null) {
                    listener.adReceived(loaded);
                }
            }
        });
    }

    public boolean isAdReadyToDisplay() {
        return loaded != null;
    }

    /** Plays the loaded video: displayed, reward verified (unless skipped), hidden. Nothing when none is loaded. */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = loaded;
        if (ad == null) {
            return;
        }
        loaded = null;
        final boolean skipped = AdNetworks.showSkipped("applovin", "rewarded");
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (displayListener != null) {
                    displayListener.adDisplayed(ad);
                }
                if (playbackListener != null) {
                    playbackListener.videoPlaybackBegan(ad);
                    playbackListener.videoPlaybackEnded(ad, skipped ? 50 : 100, !skipped);
                }
                // Only a verified reward is reported here; the real SDK can also report over
                // quota, rejection or a failed validation.
                if (!skipped && rewardListener != null) {
                    rewardListener.userRewardVerified(ad, new HashMap<String, String>());
                }
                if (displayListener != null) {
                    displayListener.adHidden(ad);
                }
            }
        });
    }
}
