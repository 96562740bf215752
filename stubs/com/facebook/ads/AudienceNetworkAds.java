/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            Log.i("AudienceNetworkAds", "initialized for " + context.getPackageName());
        }
    }
}
