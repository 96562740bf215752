/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

/** Load and impression callbacks shared by the banner, interstitial and rewarded video. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
