package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tencent.ad.model.AdSlotState;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.AdController;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.dialog.SplashDialog;
import com.tencent.ads.facebook.FacebookAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdNetworks;

/** ad_loading = on and ad_break = on, interstitials through IronSource alone, videos through Facebook alone. */
@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    /**
     * ad_loading and ad_break take effect only if this is the first strategy AdHost.start serves
     * in the JVM.
     */
    private static final String STRATEGY = AdHost.strategy("\"other_params\":\"ad_loading=on;ad_break=on\",",
            AdHost.cover("10", 1, "") + "," + AdHost.cover("20", 2, ""),
            AdHost.group(1, 2, "10_1000", "ironsource_10_100"), AdHost.group(2, 2, "20_1000", "facebook_10_100"));

    @Test
    public void ironSourceLoadsItsNextInterstitialAfterOneCloses() {
        AdHost.start(STRATEGY);
        AdHost.heard();
        AdHost.show(10);
        assertEquals("2_10", AdHost.heard());
        // Ready again right after the close, so IronSource has already loaded the next
        // interstitial.
        assertTrue(AdManager.canShowAd());
        AdHost.show(10);
        assertEquals("2_10", AdHost.heard());
    }

    @Test
    public void adBreakSplashPlaysBeforeTheInterstitial() throws Exception {
        AdHost.start(STRATEGY);
        AdHost.heard();
        // The shows so far, so only this test's shows are counted.
        int shows = AdNetworks.shows.size();
        Thread.sleep(2100);
        AdManager.showAd(10);
        SdkTestSupport.run(1000);
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash instanceof SplashDialog && splash.isShowing());
        // Nothing plays while the splash is up.
        assertEquals(shows, AdNetworks.shows.size());
        SdkTestSupport.run(1000);
        assertFalse(splash.isShowing());
        // After about 2 s the splash is gone and IronSource plays the interstitial.
        assertEquals("ironsource interstitial", AdNetworks.shows.get(shows));
        assertEquals("2_10", AdHost.heard());

        // the back key closes the splash early: the interstitial follows once, not again when the timer ends
        Thread.sleep(2100);
        AdManager.showAd(10);
        SdkTestSupport.run(1000);
        ShadowDialog.getLatestDialog().onBackPressed();
        SdkTestSupport.run(3000);
        // Two more shows, one for each showAd call; the splash timer adds none.
        assertEquals(shows + 2, AdNetworks.shows.size());
        assertEquals("2_10", AdHost.heard());
    }

    @Test
    public void loaderShowsHidesOnCallbackOffersCloseAfter20sAndTimesOut() {
        AdHost.start(STRATEGY);
        AdHost.heard();
        AdHost.show(20);
        assertEquals("2_20 1", AdHost.heard());
        Dialog loader = ShadowDialog.getLatestDialog();
        // The loader dialog exists but was hidden once the video's callback came.
        assertTrue(loader instanceof ProgressDialog);
        assertFalse(loader.isShowing());

        BaseAdPlatform.AdState video = FacebookAds.getHandler().getState(AdType.Video);
        // Closing by the button and timing out each add one load, as the asserts below check.
        int failures = video.loadCount;
        AdController.showLoading(ChannelType.facebook, AdType.Video);
        // At 19 s the loader is up and its close button is still hidden.
        SdkTestSupport.run(19000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // By 20.5 s the button shows "close".
        SdkTestSupport.run(1500);
        ProgressDialog closable = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(closable.isShowing());
        assertEquals("close", closable.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        closable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.run(100);
        assertFalse(closable.isShowing());
        assertEquals(failures + 1, video.loadCount);

        AdController.showLoading(ChannelType.facebook, AdType.Video);
        // Left alone, the loader is still up at 29 s and gone by 30.5 s, with no click needed.
        SdkTestSupport.run(29000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        SdkTestSupport.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(failures + 2, video.loadCount);
    }

    @Test
    public void facebookVideoAskedAgainWithinItsCooldownHidesTheLoader() throws Exception {
        AdHost.start(STRATEGY);
        Thread.sleep(2100);
        com.tencent.ads.util.AdManager.getInstance().showVideo(slot());
        // Gives the first video time to play and the loader time to hide.
        SdkTestSupport.run(5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(FacebookAds.getHandler().checkReady(AdType.Video));
        // Facebook still reports ready within its cooldown; this second request must not leave the
        // loader up.
        com.tencent.ads.util.AdManager.getInstance().showVideo(slot());
        SdkTestSupport.run(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static AdSlotState slot() {
        AdSlotState slot = new AdSlotState();
        slot.adType = AdType.Video;
        slot.position = 20;
        slot.listener = AdManager.adListener;
        return slot;
    }
}
