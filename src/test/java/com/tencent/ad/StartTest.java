package com.tencent.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.util.AdManager;
import com.tencent.ad.model.AdStrategy.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        com.tencent.ad.AdManager.init(activity);
        assertTrue(SdkTestSupport.runUntil(com.tencent.ad.AdManager::canShowAd, 20000));
        assertTrue(AdManager.getInstance().hasAd(AdType.Video));
        for (ChannelType network : new ChannelType[] {ChannelType.admob, ChannelType.facebook, ChannelType.applovin,
                ChannelType.ironsource, ChannelType.unity, ChannelType.vungle}) {
            assertTrue(network + " loads an interstitial", SdkTestSupport.runUntil(
                    () -> AdScheduler.getManager(network).checkReady(AdType.AD), 20000));
        }
        assertTrue(server.requests().contains("/sdk/config"));
        assertTrue(com.tencent.ad.AdManager.canShowVideo());
    }
}
