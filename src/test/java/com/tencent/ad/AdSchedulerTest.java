package com.tencent.ad;

import static org.junit.Assert.assertEquals;

import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.ChannelType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scheduler initialises the networks of a kind one after another in ad_detail order and holds back the one at
 * index ad_init_amount (video_init_amount) until ad_init_delay (video_init_delay) seconds after the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSchedulerTest {
    /**
     * Three networks in ad_detail order; with ad_init_amount 1, facebook at index 1 is held back
     * and applovin queues behind it.
     */
    private static final String THREE = "admob_30_100,facebook_20_100,applovin_10_100";

    @Test
    public void networkAtInitAmountWaitsInitDelayAndTheRestQueueBehindIt() {
        AdHost.start(AdHost.strategy(
                "\"ad_init_amount\":1,\"ad_init_delay\":20,\"video_init_amount\":1,\"video_init_delay\":20,",
                AdHost.cover("10", 1, "") + "," + AdHost.cover("20", 2, ""),
                AdHost.group(1, 2, "10_1000", THREE), AdHost.group(2, 2, "20_1000", THREE)));
        // Before the delay only index 0 (admob) has initialised, for both interstitial and video.
        assertEquals("true false false", ready(AdType.AD));
        assertEquals("true false false", ready(AdType.Video));
        // 20000 ms covers the 20 s ad_init_delay and video_init_delay.
        SdkTestSupport.run(20000);
        assertEquals("true true true", ready(AdType.AD));
        assertEquals("true true true", ready(AdType.Video));
    }

    /**
     * Readiness of the three networks in THREE's order, separated by spaces.
     */
    private static String ready(AdType type) {
        return AdScheduler.getManager(ChannelType.admob).checkReady(type) + " "
                + AdScheduler.getManager(ChannelType.facebook).checkReady(type) + " "
                + AdScheduler.getManager(ChannelType.applovin).checkReady(type);
    }
}
