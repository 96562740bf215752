package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import aim.Increase;

import com.tencent.a.util.AdStats;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ads.AdController;
import com.tencent.jstoandroid.api.JTASdkApi;
import com.tt.HtmlCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdNetworks;

/** Jobs 2 to 5 as a Unity, H5 and Java game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    /**
     * Positions 10, 20, 1 to 3 and 30 use ad types 1, 2, 3 and 5; AdMob has the highest weight in
     * every group.
     */
    private static final String STRATEGY = AdHost.strategy("",
            AdHost.cover("10", 1, "") + "," + AdHost.cover("20", 2, "") + "," + AdHost.cover("1,2,3", 3, "") + ","
                    + AdHost.cover("30", 5, ""),
            AdHost.group(1, 2, "10_1000", "admob_60_100,vungle_10_100"), AdHost.group(2, 2, "20_1000", "admob_60_100"),
            // banners: admob until its limit of 2 shows, then facebook
            AdHost.group(3, 2, "1_1000,2_1000,3_1000", "admob_30_2,facebook_20_100,applovin_10_100"),
            AdHost.group(5, 2, "30_1000", "admob_10_100"));

    /**
     * The calls the Java game received, in order.
     */
    private final List<String> java = new ArrayList<String>();
    private final HtmlCallback callback = new HtmlCallback() {
        public void onFullClose() { java.add("full"); }
        public void onVideoSuccess() { java.add("video"); }
        public void onVideoSkip() { java.add("skip"); }
        public void onAdFail(String s) { java.add("fail " + s); }
        public void onPayStatus(String s) { java.add("pay " + s); }
    };

    @Test
    public void interstitialClosesToUnityH5AndJava() throws Exception {
        Activity activity = AdHost.start(STRATEGY);
        // Clears messages left by earlier tests that used the shared activity.
        AdHost.heard();
        // Cleared, so the assertion below sees only this show.
        AdNetworks.shows.clear();
        AdHost.show(10);
        assertEquals("2_10", AdHost.heard());
        assertEquals("[admob interstitial]", AdNetworks.shows.toString());

        Increase.initJava(activity, callback);
        AdHost.tap(() -> Increase.showAd(10));
        assertEquals("[full]", java.toString());
        // With a Java callback set, the Java game hears the close and Unity hears nothing.
        assertEquals("", AdHost.heard());

        WebView page = new WebView(activity);
        JTASdkApi api = new JTASdkApi(activity, page);
        Increase.initH5(activity);
        AdHost.tap(api::showInterstitialAd);
        // The H5 game hears through JavaScript loaded into its page.
        assertEquals("javascript:wx.OnFullClose(true)", shadowOf(page).getLastLoadedUrl());
        AdManager.htmlCallback = null;

        // Vungle alone, its video not in the strategy: the interstitial it played is loaded again
        AdStrategy vungle = new AdStrategy();
        // Replaces group 1 with one that lists Vungle alone.
        vungle.parseFromJson(new JSONObject(AdHost.group(1, 2, "10_1000", "vungle_10_100")));
        com.tencent.ads.util.AdManager.getInstance().putAdGroup(vungle);
        AdHost.start(STRATEGY); // the Unity game hears again
        AdHost.heard();
        AdHost.show(10);
        AdHost.show(10);
        // Both shows answer, so the interstitial that played first was loaded again.
        assertEquals("2_10 2_10", AdHost.heard());
    }

    @Test
    public void videoRewardsUnityH5AndJava() {
        Activity activity = AdHost.start(STRATEGY);
        AdHost.heard();
        AdHost.show(20);
        // A video adds a value after the position; AdStats.extraInfo is then appended with "_", as
        // in "1_gems".
        assertEquals("2_20 1", AdHost.heard());
        AdStats.getInstance(activity).extraInfo = "gems";
        AdHost.show(20);
        // Reset, because AdStats state outlives this test.
        AdStats.getInstance(activity).extraInfo = "";
        assertEquals("2_20 1_gems", AdHost.heard());

        Increase.initJava(activity, callback);
        AdHost.tap(() -> Increase.showAd(20));
        // Makes AdMob's next video end skipped, which the Java game hears as onVideoSkip.
        AdNetworks.skipNextShow("admob");
        AdHost.tap(() -> Increase.showAd(20));
        assertEquals("[video, skip]", java.toString());

        WebView page = new WebView(activity);
        JTASdkApi api = new JTASdkApi(activity, page);
        Increase.initH5(activity);
        AdHost.tap(api::showRewardedVideoAd);
        assertEquals("javascript:wx.OnVideoClose(true)", shadowOf(page).getLastLoadedUrl());
        AdNetworks.skipNextShow("admob");
        AdHost.tap(api::showRewardedVideoAd);
        // The H5 page gets true after a finished video and false after a skipped one.
        assertEquals("javascript:wx.OnVideoClose(false)", shadowOf(page).getLastLoadedUrl());
        AdManager.htmlCallback = null;
    }

    @Test
    public void bannerSitsOnOverlayAndClosesNativeIsLaidOut() throws Exception {
        Activity activity = AdHost.start(STRATEGY);
        ViewGroup content = AdController.getActivity().findViewById(android.R.id.content);
        AdManager.showAd(1);
        SdkTestSupport.run(1000);
        // The first child of the content view is the overlay that banners are placed on.
        ViewGroup overlay = (ViewGroup) content.getChildAt(0);
        // Position 1 lands top-left and position 2 lands top-centre, each as a different view
        // class.
        View admob = closeAndShowAgain(activity, overlay, 1, "PublisherAdView", Gravity.TOP | Gravity.LEFT);

        JTASdkApi api = new JTASdkApi(activity, new WebView(activity));
        api.showBannerAd(2);
        SdkTestSupport.run(1000);
        closeAndShowAgain(activity, overlay, 2, "AdView", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Showing position 2's banner takes the first banner's view off the overlay.
        assertEquals(null, admob.getParent());
        api.closeBannerAd();
        SdkTestSupport.run(100);
        assertEquals(0, overlay.getChildCount());
        // Closing the last banner leaves the overlay empty and hidden.
        assertEquals(View.GONE, overlay.getVisibility());

        android.graphics.Point screen = new android.graphics.Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(screen);
        AdManager.showAdAt("30", 640, 360, 50, 50);
        SdkTestSupport.run(1000);
        ViewGroup first = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // Sizes scale by screen width over 1280: on a screen 1920 wide, 640x360 becomes 960x540.
        int w = 640 * screen.x / 1280, h = 360 * screen.x / 1280;
        // Placing at 50, 50 centres the box; the call at 0, 100 below puts it at the left and
        // bottom edges.
        nativeBox(first, w, h, (screen.x - w) / 2, (screen.y - h) / 2);
        // Waits out the 2 s guard before the second native call.
        Thread.sleep(2100);
        AdManager.showAdAt("30", 320, 180, 0, 100);
        SdkTestSupport.run(1000);
        // The second call empties the first box instead of reusing it.
        assertEquals(0, first.getChildCount());
        nativeBox((ViewGroup) content.getChildAt(content.getChildCount() - 1), w / 2, h / 2, 0, screen.y - h / 2);
    }

    /** The banner shown, hidden by closeBannerAd, then shown again: the same view back on the overlay, once. */
    private static View closeAndShowAgain(Activity activity, ViewGroup overlay, int pos, String kind, int gravity) {
        View shown = banner(overlay, kind, gravity);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        AdManager.closeBannerAd(activity);
        SdkTestSupport.run(100);
        assertEquals(View.GONE, overlay.getVisibility());
        // Hidden but still attached, so showing the banner again puts the same view back.
        assertEquals(overlay, shown.getParent());
        AdManager.showAd(pos);
        SdkTestSupport.run(1000);
        assertEquals(shown, banner(overlay, kind, gravity));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        return shown;
    }

    private static View banner(ViewGroup overlay, String kind, int gravity) {
        View found = null;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View v = overlay.getChildAt(i);
            if (v.getClass().getSimpleName().equals(kind)) {
                // A second view of the same class fails the test.
                assertEquals("one " + kind + " on the overlay", null, found);
                assertEquals(gravity, ((FrameLayout.LayoutParams) v.getLayoutParams()).gravity);
                found = v;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + kind + " on the overlay");
        }
        return found;
    }

    private static void nativeBox(ViewGroup box, int w, int h, int x, int y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        // Compared as one string, so a failure shows all four values at once.
        assertEquals(w + "x" + h + "@" + x + "," + y, lp.width + "x" + lp.height + "@" + lp.leftMargin + "," + lp.topMargin);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.getChildCount() > 0);
    }

    @Test
    public void readinessFollowsLoadsAndNextShowTime() {
        Activity activity = AdHost.start(STRATEGY);
        JTASdkApi api = new JTASdkApi(activity, new WebView(activity));
        assertTrue(AdManager.canShowAd() && api.isFullCanPlay());
        assertTrue(AdManager.canShowVideo() && api.isVideoCanPlay());
        assertTrue(AdManager.canShowBanner() && api.isBannerCanPlay());
        // the native check asks Vungle's native placement, which nothing loads
        assertFalse(AdManager.isNativeAdReady());
        // A large adStatus refuses interstitials on both the Java and H5 paths, while videos stay
        // ready.
        AdManager.adStatus = 100000;
        assertFalse(AdManager.canShowAd() || api.isFullCanPlay());
        assertTrue(AdManager.canShowVideo());
        // Put back, because later tests share this state.
        AdManager.adStatus = 0;
    }
}
