/*
 * Stand-in for the Vungle SDK (com.vungle.warren): not the real SDK; a plain stand-in that lets the
 * Vungle adapter run. Loads and shows are decided by standin.AdNetworks (network key "vungle"; the
 * id of the initialisation is the app id, of a load the placement id), and every callback arrives
 * later on the main looper.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
