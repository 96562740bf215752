package com.tencent.ad;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import aim.Increase;

import com.tencent.jstoandroid.api.JTASdkApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.SdkServer;

/**
 * Starting through Increase.initH5 with the JavaScript bridge registered reaches the same full,
 * video and banner readiness as the Unity start.
 */
@RunWith(RobolectricTestRunner.class)
public class H5StartTest {
    private SdkServer server = SdkTestSupport.server();

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void h5StartReachesTheSameReadyState() {
        Activity activity = SdkTestSupport.gameActivity();
        WebView webView = new WebView(activity);
        JTASdkApi api = new JTASdkApi(activity, webView);
        webView.addJavascriptInterface(api, "JTASdkApi");
        Increase.initH5(activity);
        // The check polls for up to 20 s until the full-screen ad is ready; video and banner are
        // checked only once after that.
        assertTrue(SdkTestSupport.runUntil(api::isFullCanPlay, 20000));
        assertTrue(api.isVideoCanPlay());
        assertTrue(api.isBannerCanPlay());
    }
}
