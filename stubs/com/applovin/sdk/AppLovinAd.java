/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.sdk;

/** One loaded ad, handed to the listeners and back to the show call. */
public interface AppLovinAd {
}
