/*
 * Stand-in for the Unity Ads SDK (com.unity3d.ads, com.unity3d.services.ads): not the real SDK; a
 * plain stand-in that lets the Unity Ads adapter run. Loads and shows are decided by
 * standin.AdNetworks (network key "unity"; the id of the first load is the game id, of a reload the
 * placement id), and every callback arrives later on the main looper.
 */
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
