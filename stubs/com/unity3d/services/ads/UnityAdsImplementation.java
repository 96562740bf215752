/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services.ads): not the real SDK; a
 * plain stand-in that lets the Unity Ads adapter run. Loads and shows are decided by
 * standin.AdNetworks (network key "unity"; the id of the first load is the game id, of a reload the
 * placement id), and every callback arrives later on the main looper.
 */
package com.unity3d.services.ads;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.HashSet;
import java.util.Set;

import standin.AdNetworks;

/**
 * Once the game is initialised every placement holds a loaded ad, except one that was shown and
 * whose reload has not arrived (or failed). The caller never names its placements to the SDK, so
 * the ready callback of the initialisation names the game id.
 */
public final class UnityAdsImplementation {
    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static final Set<String> notLoaded = new HashSet<String>();

    private UnityAdsImplementation() {
    }

    /**
     * The activity is ignored here and in show; nothing is displayed, unlike Unity Ads.
     */
    public static synchronized void initialize(Activity activity, final String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
        final boolean fails = AdNetworks.loadFails("unity", gameId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                initialized = !fails;
                if (listener == null) {
                    return;
                }
                if (fails) {
                    listener.onUnityAdsError(UnityAds.UnityAdsError.INITIALIZE_FAILED, "initialization failed");
                } else {
                    listener.onUnityAdsReady(gameId);
                }
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        return initialized && placementId != null && !placementId.isEmpty() && !notLoaded.contains(placementId);
    }

    /** Plays the placement's ad: started, then finished (completed, or skipped); then it reloads. */
    public static synchronized void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            AdNetworks.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready");
                    }
                }
            });
            return;
        }
        notLoaded.add(placementId);
        final boolean skipped = AdNetworks.showSkipped("unity", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsStart(placementId);
                    // The result is never ERROR here.
                    listener.onUnityAdsFinish(placementId,
                            skipped ? UnityAds.FinishState.SKIPPED : UnityAds.FinishState.COMPLETED);
                }
                reload(placementId);
            }
        });
    }

    private static synchronized void reload(final String placementId) {
        final boolean fails = AdNetworks.loadFails("unity", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    if (listener != null) {
                        listener.onUnityAdsError(UnityAds.UnityAdsError.INTERNAL_ERROR, "no fill for placement " + placementId);
                    }
                    return;
                }
                notLoaded.remove(placementId);
                if (listener != null) {
                    listener.onUnityAdsReady(placementId);
                }
            }
        });
    }
}
