package com.tencent.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ads.util.AdManager;
import com.tencent.ad.model.AdStrategy.AdType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private SdkServer server = SdkTestSupport.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void unityStartReadsLocalStrategyAndLoadsNetworks() {
        Activity activity = SdkTestSupport.gameActivity();
        com.tencent.ad.AdManager.init(activity);
        SdkTestSupport.run(3000);
        assertTrue(AdManager.getInstance().hasAd(AdType.Video));
        assertTrue(com.tencent.ad.AdManager.canShowAd());
        assertTrue(com.tencent.ad.AdManager.canShowVideo());
    }
}
