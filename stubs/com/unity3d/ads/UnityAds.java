/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services.ads): not the real SDK; a
 * plain stand-in that lets the Unity Ads adapter run. Loads and shows are decided by
 * standin.AdNetworks (network key "unity"; the id of the first load is the game id, of a reload the
 * placement id), and every callback arrives later on the main looper.
 */
package com.unity3d.ads;

/**
 * No static initialize, show or isReady here, unlike Unity's UnityAds.
 */
public final class UnityAds {
    private UnityAds() {
    }

    /** How a show ended. */
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    /** The errors the listener may hear (the names the adapter's error mapper knows). */
    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }
}
