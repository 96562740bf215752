/*
 * Stand-in for the Vungle SDK (com.vungle.warren): not the real SDK; a plain stand-in that lets the
 * Vungle adapter run. Loads and shows are decided by standin.AdNetworks (network key "vungle"; the
 * id of the initialisation is the app id, of a load the placement id), and every callback arrives
 * later on the main looper.
 */
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

import standin.AdNetworks;

/** Each placement is loaded on request and its ad is played once. */
public final class Vungle {
    /** Error codes of this stand-in: the initialisation failed, no ad to fill, no ad loaded, not initialised. */
    private static final int INIT_FAILED = 1;
    private static final int NO_FILL = 2;
    private static final int NOT_LOADED = 3;
    private static final int NOT_INITIALIZED = 9;

    /** A placement that the SDK caches by itself after the initialisation and reports through onAutoCacheAdAvailable (test use only). */
    public static String autoCachedPlacement;
    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<String>();

    private Vungle() {
    }

    /**
     * The context is ignored here.
     */
    public static synchronized void init(String appId, Context context, final InitCallback callback) {
        final boolean fails = AdNetworks.loadFails("vungle", appId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (fails) {
                    callback.onError(new VungleException(INIT_FAILED, "initialization failed"));
                    return;
                }
                initialized = true;
                callback.onSuccess();
                if (autoCachedPlacement != null) {
                    loaded.add(autoCachedPlacement);
                    callback.onAutoCacheAdAvailable(autoCachedPlacement);
                }
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return loaded.contains(placementId);
    }

    public static synchronized void loadAd(final String placementId, final LoadAdCallback callback) {
        final boolean ready = initialized;
        final boolean fails = ready && AdNetworks.loadFails("vungle", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onError(placementId, new VungleException(NOT_INITIALIZED, "not initialized"));
                } else if (fails) {
                    callback.onError(placementId, new VungleException(NO_FILL, "no ad to fill " + placementId));
                } else {
                    loaded.add(placementId);
                    callback.onAdLoad(placementId);
                }
            }
        });
    }

    /** Plays the placement's loaded ad: started, then ended (completed, or not when skipped). */
    public static synchronized void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        // The config is ignored and nothing is displayed, unlike Vungle, which plays the ad with
        // its settings.
        final boolean ready = loaded.remove(placementId);
        final boolean skipped = ready && AdNetworks.showSkipped("vungle", placementId);
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onError(placementId, new VungleException(NOT_LOADED, "no ad loaded for " + placementId));
                    return;
                }
                callback.onAdStart(placementId);
                // isCTAClicked is always false here.
                callback.onAdEnd(placementId, !skipped, false);
            }
        });
    }
}
