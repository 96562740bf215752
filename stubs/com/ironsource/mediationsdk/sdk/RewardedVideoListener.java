/*
 * Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk): not the real SDK; a plain
 * stand-in that lets the IronSource adapter run. Loads and shows are decided by standin.AdNetworks
 * (network key "ironsource"; the id of a load is the app key given to init), and every callback
 * arrives later on the main looper.
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
    void onRewardedVideoAdOpened();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAvailabilityChanged(boolean available);

    void onRewardedVideoAdStarted();

    void onRewardedVideoAdEnded();

    void onRewardedVideoAdRewarded(Placement placement);

    void onRewardedVideoAdShowFailed(IronSourceError error);

    void onRewardedVideoAdClicked(Placement placement);
}
