package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.core.admob.AdmobAdProvider;
import com.tencent.ads.util.AdManager;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.util.ConfigStore;
import com.vungle.warren.Vungle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworks;
import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // the server declines (status 0): the first start reads the local strategy
    private SdkServer server = new SdkServer().adConfig("1001", "{\"status\":0}").start().useAsProxy();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unityStartReadsLocalStrategyAndLoadsNetworks() {
        Activity activity = SdkTestSupport.gameActivity();
        // a game with no Vungle video placement, whose Vungle caches a placement of its own
        ConfigStore.overrides.put("RewardedReferenceID", "");
        Vungle.autoCachedPlacement = "DEFAULT-1001";
        com.tencent.ad.AdManager.init(activity);
        assertTrue(SdkTestSupport.runUntil(com.tencent.ad.AdManager::canShowAd, 20000));
        // a native ad asked for soon after the start finds no fill: one failure, none more when the native init's wait ends
        AdNetworks.failNextLoad("admob");
        com.tencent.ad.AdManager.showAdAt("30", 640, 360, 50, 50);
        // 11 s outlasts the native init's wait. A loadCount of 1 shows no second try when that
        // wait ends.
        SdkTestSupport.run(11000);
        assertEquals(1, AdmobAdProvider.getHandler().getState(AdType.Native).loadCount);
        // Video must still be available, even though the game set no video placement.
        assertTrue(AdManager.getInstance().hasAd(AdType.Video));
        for (ChannelType network : new ChannelType[] {ChannelType.admob, ChannelType.facebook, ChannelType.applovin,
                ChannelType.ironsource, ChannelType.unity, ChannelType.vungle}) {
            // Each of the six networks must load an interstitial within 20 s.
            assertTrue(network + " loads an interstitial", SdkTestSupport.runUntil(
                    () -> AdScheduler.getManager(network).checkReady(AdType.AD), 20000));
        }
        // The config request is made even though its answer is declined.
        assertTrue(server.requests().contains("/sdk/config"));
        assertTrue(com.tencent.ad.AdManager.canShowVideo());
    }
}
