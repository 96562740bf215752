/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);

    void userOverQuota(AppLovinAd ad, Map<String, String> response);

    void userRewardRejected(AppLovinAd ad, Map<String, String> response);

    void validationRequestFailed(AppLovinAd ad, int errorCode);

    void userDeclinedToViewAd(AppLovinAd ad);
}
