/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

import standin.AdNetworks;

public final class AppLovinAdService {
    /** Stand-in plumbing (read by the interstitial dialog): loaded ads not shown yet. */
    public final List<AppLovinAd> unshown = new ArrayList<AppLovinAd>();

    AppLovinAdService() {
    }

    public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        final boolean fails = AdNetworks.loadFails("applovin", size.toString());
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    listener.failedToReceiveAd(204); // no ad to fill
                    return;
                }
                AppLovinAd ad = new AppLovinAd() {
                };
                unshown.add(ad);
                listener.adReceived(ad);
            }
        });
    }
}
