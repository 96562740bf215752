package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AdNetworks;

/** Each of the six networks shows one interstitial and one video, picked by weight (pop_type 2) within its show limit. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
    private static final String[] NETWORKS = {"admob", "facebook", "applovin", "ironsource", "unity", "vungle"};
    /**
     * Weights fall from 60 to 10 and each network has a limit of 1, so networks are picked in
     * array order.
     */
    private static final String ONCE_EACH = "admob_60_1,facebook_50_1,applovin_40_1,ironsource_30_1,unity_20_1,vungle_10_1";

    @Test
    public void everyNetworkShowsUntilItsLimitThenInterstitialStandsInThenNothing() {
        AdHost.start(AdHost.strategy("", AdHost.cover("10", 1, "") + "," + AdHost.cover("20", 2, ""),
                AdHost.group(1, 2, "10_1000", ONCE_EACH), AdHost.group(2, 2, "20_1000", ONCE_EACH)));
        AdHost.heard();
        for (String network : NETWORKS) {
            // Each video uses up one network's single show, in weight order.
            AdHost.show(20);
            assertEquals(network, "2_20 1", AdHost.heard());
            assertTrue(lastShow().startsWith(network + " "));
        }
        // no video within its limit: the interstitial of the heaviest network stands in and rewards
        assertTrue(AdManager.canShowVideo());
        AdHost.show(20);
        // AdMob's interstitial stands in, and Unity hears position 100 although 20 was asked.
        assertEquals("2_100 1", AdHost.heard());
        assertEquals("admob interstitial", lastShow());
        // Starts at index 1, because AdMob's interstitial was used above.
        for (int i = 1; i < NETWORKS.length; i++) {
            AdHost.show(10);
            assertEquals(NETWORKS[i], "2_10", AdHost.heard());
            assertTrue(lastShow().startsWith(NETWORKS[i] + " "));
        }
        assertFalse(AdManager.canShowAd());
        assertFalse(AdManager.canShowVideo());
        int shows = AdNetworks.shows.size();
        AdHost.show(10);
        // Both are refused with 0 and no network plays; the video also gets the try-later toast.
        assertEquals("0_10", AdHost.heard());
        AdHost.show(20);
        assertEquals("0_20 0", AdHost.heard());
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
        assertEquals(shows, AdNetworks.shows.size());
    }

    private static String lastShow() {
        return AdNetworks.shows.get(AdNetworks.shows.size() - 1);
    }
}
