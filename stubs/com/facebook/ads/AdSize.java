/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

/** A banner size: 50 dp high, the caller gives its layout size. */
public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
