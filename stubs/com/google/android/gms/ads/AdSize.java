/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
