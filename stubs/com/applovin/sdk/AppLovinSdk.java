/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;

/** One SDK per process; its ad service loads the interstitials. */
public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinAdService adService = new AppLovinAdService();

    private AppLovinSdk() {
    }

    public static synchronized void initializeSdk(Context context) {
        getInstance(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
