package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.tencent.a.util.PayStatus;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AdNetworks;

/** The rules that refuse or reroute an ad, on AdMob alone for interstitials and videos. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    /**
     * In this cover, replace turns ext_prop 1000 into 0 for position 14; banners use pop_type 3.
     */
    private static final String STRATEGY = AdHost.strategy("",
            AdHost.cover("10,11,12", 1, "") + "," + AdHost.cover("13", 1, ",\"ext_limit\":2") + ","
                    + AdHost.cover("14", 1, "").replace("1000", "0") + "," + AdHost.cover("20", 2, "") + ","
                    + AdHost.cover("1,2,3", 3, ""),
            AdHost.group(1, 2, "10_1000,11_1000,12_0,13_1000,14_1000", "admob_60_100"),
            AdHost.group(2, 2, "20_1000", "admob_60_100"),
            AdHost.group(3, 3, "1_1000,2_1000,3_1000", "admob_30_100,facebook_20_100,applovin_10_100"));

    @Test
    public void positionsTheConfigRefusesAnswerZero() {
        AdHost.start(STRATEGY);
        AdHost.heard();
        // Counts only interstitials and videos, since banner loads may happen at any time.
        int shows = AdHost.fullShows();
        AdHost.show(99); // no coverParam
        AdHost.show(12); // display rate 0
        AdHost.show(14); // ext_prop 0
        assertEquals("0_99 0_12 0_14", AdHost.heard());
        assertEquals(shows, AdHost.fullShows());
        AdHost.show(13);
        AdHost.show(13);
        AdHost.show(13); // ext_limit 2 reached today
        AdHost.show(10);
        assertEquals("2_13 2_13 0_13 2_10", AdHost.heard());
        // Three plays: two at position 13 and one at position 10.
        assertEquals(shows + 3, AdHost.fullShows());
    }

    @Test
    public void interstitialWaitsOutItsDelays() {
        AdHost.start(STRATEGY);
        AdHost.heard();
        AdManager.isRewarded = false;
        AdManager.lastAdType = 100000; // first_start_time, before any interstitial
        AdHost.show(10);
        // Each field is put back at once, so the next show sees normal timing.
        AdManager.lastAdType = 0;
        AdManager.isRewarded = true;
        AdManager.adStatus = 100000; // next_show_time, after one
        AdHost.show(10);
        AdManager.adStatus = 0;
        AdHost.show(20);
        AdManager.lastGameTime = 100000; // screen_video_delay_time, after a video
        AdHost.show(10);
        AdManager.lastGameTime = 0;
        // The video at position 20 is not held back by the interstitial delays.
        assertEquals("0_10 0_10 2_20 1 0_10", AdHost.heard());
        AdManager.lastOtherTime = 0; // evaluate_delay_time passed: interstitials stop without a word
        int shows = AdHost.fullShows();
        AdHost.show(10);
        // 86400 is the strategy's evaluate_delay_time; putting it back lets the next interstitial
        // play.
        AdManager.lastOtherTime = 86400;
        assertEquals("", AdHost.heard());
        assertEquals(shows, AdHost.fullShows());
        AdHost.show(10);
        assertEquals("2_10", AdHost.heard());
    }

    @Test
    public void videoCooldownAsksToTryLater() {
        AdHost.start(STRATEGY);
        AdHost.heard();
        int shows = AdHost.fullShows();
        AdManager.lastClickTime = 100000; // video_interval_time
        AdHost.show(20);
        AdManager.lastClickTime = 0;
        assertEquals("0_20 0", AdHost.heard());
        assertEquals("please try later!", ShadowToast.getTextOfLatestToast());
        // A video refused by its cooldown plays nothing.
        assertEquals(shows, AdHost.fullShows());
        AdHost.show(20);
        assertEquals("2_20 1", AdHost.heard());
    }

    @Test
    public void paidUserGetsNoInterstitialOrBannerAndRepeatedTapsAreDropped() throws Exception {
        AdHost.start(STRATEGY);
        AdHost.heard();
        // Closed first, so currentBanner is null unless the paid user's show(1) places one.
        AdManager.closeBanner();
        SdkTestSupport.run(100);
        PayStatus.getInstance(AdHost.activity).paid = true;
        AdHost.show(10);
        AdHost.show(1);
        assertNull(BaseAdPlatform.currentBanner);
        AdHost.show(20);
        AdManager.isAdEnabled = false; // is_pay_free_ad 0
        AdHost.show(10);
        AdManager.isAdEnabled = true;
        PayStatus.getInstance(AdHost.activity).paid = false;
        // A paid user's interstitial is dropped without a word while videos still play; with
        // isAdEnabled off, the interstitial plays again.
        assertEquals("2_20 1 2_10", AdHost.heard());

        int shows = AdHost.fullShows();
        // Three calls in one tap: only the first passes the 2 s guard.
        AdHost.tap(() -> {
            AdManager.showAd(10);
            AdManager.showAd(10);
            AdManager.showAd(20);
        });
        assertEquals("2_10", AdHost.heard());
        assertEquals(shows + 1, AdHost.fullShows());
    }

    @Test
    public void bannerNetworkFollowsPopTypeAndShowLimit() throws Exception {
        AdHost.start(STRATEGY);
        SdkTestSupport.run(25000); // every banner network has initialised
        AdManager.closeBanner();
        // Pop_type 1 with only Facebook weighted above zero.
        assertEquals("facebook", banners(1, "admob_0_100,facebook_5_100,applovin_0_100", 1));
        int applovin = com.tencent.ads.util.AdManager.getInstance().getShowCount(ChannelType.applovin, AdType.Banner);
        assertEquals("applovin facebook",
                banners(2, "admob_10_100,applovin_30_" + (applovin + 1) + ",facebook_20_100", 2));
        // Pop_type 3 goes round the list in order and starts again at AdMob.
        assertEquals("admob facebook applovin admob", banners(3, "admob_30_100,facebook_20_100,applovin_10_100", 4));
        assertEquals("applovin admob applovin facebook", banners(4, "applovin_5_100,admob_30_100,facebook_20_100", 4));
        // With n 0 this only puts the group, so the next calls have AppLovin alone.
        banners(2, "applovin_10_100", 0);
        AdManager.showAd(1);
        AdManager.showAd(1); // again before AppLovin has built its banner view: one view is placed
        SdkTestSupport.run(1000);
        int views = 0;
        for (int i = 0; i < BaseAdPlatform.getOverlay().getChildCount(); i++) {
            views += BaseAdPlatform.getOverlay().getChildAt(i) instanceof AppLovinAdView ? 1 : 0;
        }
        assertEquals(1, views);
    }

    @Test
    public void failedBannerHandsItsPositionOn() throws Exception {
        AdHost.start(STRATEGY);
        SdkTestSupport.run(25000);
        AdManager.closeBanner();
        // Only puts the round-robin group, so AdMob would take the next banner.
        banners(3, "admob_30_100,facebook_20_100,applovin_10_100", 0);
        // AdMob's load fails, so position 2 passes to Facebook and still gets position 2's
        // gravity.
        AdNetworks.failNextLoad("admob");
        AdManager.showAd(2);
        SdkTestSupport.run(1000);
        assertEquals(ChannelType.facebook, BaseAdPlatform.currentBanner.getPlatform());
        FrameLayout overlay = (FrameLayout) BaseAdPlatform.getOverlay();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) overlay.getChildAt(overlay.getChildCount() - 1).getLayoutParams()).gravity);
    }

    /** Puts a fresh banner group of this pop_type and asks for n banners at position 1; the networks that took them. */
    private static String banners(int popType, String details, int n) throws Exception {
        AdStrategy group = new AdStrategy();
        group.parseFromJson(new JSONObject(AdHost.group(3, popType, "1_1000,2_1000", details)));
        com.tencent.ads.util.AdManager.getInstance().putAdGroup(group);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            AdManager.showAd(1);
            SdkTestSupport.run(1000);
            s.append(BaseAdPlatform.currentBanner.getPlatform().GetName()).append(' ');
        }
        return s.toString().trim();
    }
}
