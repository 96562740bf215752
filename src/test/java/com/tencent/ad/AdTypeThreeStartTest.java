package com.tencent.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tencent.analytics.flurry.AnalyticsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.SdkServer;

/** A game of ad type 03: its own server domains, and the mcc asked of the server when the SIM has none. */
@RunWith(RobolectricTestRunner.class)
public class AdTypeThreeStartTest {
    /**
     * The server answers with mcc 310 and proxies the SDK's traffic, so every request it sends is
     * recorded.
     */
    private SdkServer server = new SdkServer().mcc("310").start().useAsProxy();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void adTypeThreeUsesItsDomainsAndAsksTheServerForTheMcc() {
        Activity activity = SdkTestSupport.gameActivity();
        // ad_types is set in the manifest meta-data before init, because init reads it to choose
        // the type 03 domains.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.putInt("ad_types", 3);
        AdManager.init(activity);
        // The SIM gives no mcc here, so 310 can only come from the server's answer.
        assertTrue(SdkTestSupport.runUntil(() -> "310".equals(AnalyticsHelper.mcc), 20000));
        assertTrue(SdkTestSupport.runUntil(() -> server.requests().contains("/sdk/config"), 20000));
        for (String url : server.requestedUrls()) {
            // Only /sdk/ requests must use the type 03 hosts; other requests are not checked.
            if (url.contains("/sdk/")) {
                assertTrue(url, url.startsWith("http://a.beta-service.example/") || url.startsWith("http://c.beta-service.example/"));
            }
        }
    }
}
