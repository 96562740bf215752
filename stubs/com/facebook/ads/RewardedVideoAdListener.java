/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): not the real SDK; a plain
 * stand-in that lets the Facebook adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "facebook"), and every callback arrives later on the main looper.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    /** The video was watched to its end: the reward is earned. */
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
