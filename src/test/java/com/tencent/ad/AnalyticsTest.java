package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.analytics.FirebaseAnalyticsHelper;
import com.tencent.analytics.flurry.AnalyticsHelper;
import com.tencent.jstoandroid.api.JTASdkApi;
import com.tencent.stats.facebook.FacebookStats;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.SdkServer;

/** Job 8 (analytics) for a game built with ad_types 3, the type that switches Flurry on. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private SdkServer server = SdkTestSupport.server();
    private Activity activity;

    @Before
    public void start() throws InterruptedException {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // whole days stay whole calendar days
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // ad_types 3 is set before the activity is created so that the start switches Flurry on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putInt("ad_types", 3);
        activity = SdkTestSupport.gameActivity();
        // the first start reads its strategy on the SDK's threads: let it finish while this test's server runs
        SdkTestSupport.startUnity(activity);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The parameters of the last event of that name in a stand-in's list from index from on; null if none. */
    private static Map<String, String> last(List<?> events, int from, String name) {
        Map<String, String> found = null;
        // The copy is iterated, so events that SDK threads append during the scan do not disturb
        // the loop.
        for (Object o : new ArrayList<Object>(events.subList(from, events.size()))) {
            if (o instanceof AppEventsLogger.Event && ((AppEventsLogger.Event) o).name.equals(name)) {
                found = map(((AppEventsLogger.Event) o).params);
            } else if (o instanceof FirebaseAnalytics.Event && ((FirebaseAnalytics.Event) o).name.equals(name)) {
                found = map(((FirebaseAnalytics.Event) o).params);
            } else if (o instanceof FlurryAgent.Event && ((FlurryAgent.Event) o).name.equals(name)) {
                found = ((FlurryAgent.Event) o).params;
            }
        }
        return found;
    }

    /**
     * Bundle.getString returns null for a value that is not a String, so such values compare as
     * null.
     */
    private static Map<String, String> map(Bundle b) {
        Map<String, String> m = new HashMap<String, String>();
        for (String k : b.keySet()) {
            m.put(k, b.getString(k));
        }
        return m;
    }

    /**
     * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> kv(String... pairs) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /**
     * The same event name with the same parameters must reach Facebook, Firebase and Flurry, each
     * counted from its own start index.
     */
    private void assertAll(int fb, int fa, int fl, String name, Map<String, String> params) {
        assertEquals(name, params, last(AppEventsLogger.events, fb, name));
        assertEquals(name, params, last(FirebaseAnalytics.events, fa, name));
        assertEquals(name, params, last(FlurryAgent.events, fl, name));
    }

    @Test
    public void commonLogFromUnityH5AndJavaReachesFacebookFirebaseAndFlurry() {
        int fb = AppEventsLogger.events.size(), fa = FirebaseAnalytics.events.size(), fl = FlurryAgent.events.size();
        // The same log arrives from three entry points: Unity's AdManager, the H5 bridge (a {name,
        // params} array), and Java's aim.Increase.
        AdManager.commonLog("unity_event", "k=v,k2=v2");
        new JTASdkApi(activity, new WebView(activity)).commonLog(new String[] {"h5_event", "k=v"});
        aim.Increase.commonLog("java_event", "k2=v2");
        assertAll(fb, fa, fl, "unity_event", kv("k", "v", "k2", "v2"));
        assertAll(fb, fa, fl, "h5_event", kv("k", "v"));
        assertAll(fb, fa, fl, "java_event", kv("k2", "v2"));
    }

    @Test
    public void commonLogKeepsOnlyWellFormedPairsAndTipsWhenParamsAreMissing() {
        int fb = AppEventsLogger.events.size(), fa = FirebaseAnalytics.events.size(), fl = FlurryAgent.events.size();
        // Pairs split at commas; "a=1" and "=4" are kept (an empty key is allowed), while "b",
        // "c=2=3" and "d=" (empty value) are dropped.
        AdManager.commonLog("mixed", "a=1,b,c=2=3,=4,d=");
        // Even with no well-formed pair the event is still sent, with no parameters.
        AdManager.commonLog("single_bad", "a=1=2");
        AdManager.commonLog("no_params", "");
        // An empty event name sends nothing to any of the three.
        AdManager.commonLog("", "a=1");
        assertAll(fb, fa, fl, "mixed", kv("a", "1", "", "4"));
        assertAll(fb, fa, fl, "single_bad", kv());
        assertAll(fb, fa, fl, "no_params", kv());
        assertNull(last(AppEventsLogger.events, fb, ""));
        assertNull(last(FlurryAgent.events, fl, ""));

        // Null parameters send nothing and post a tip dialog to the main looper, which run(100)
        // lets show.
        AdManager.commonLog("null_params", null);
        SdkTestSupport.run(100);
        assertNull(last(AppEventsLogger.events, fb, "null_params"));
        TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("tv_dialog", "id", activity.getPackageName()));
        assertEquals("日志格式异常!!!", tip.getText().toString());
    }

    @Test
    public void gameLogsSendTheirParametersUnderTheirNames() {
        int fb = AppEventsLogger.events.size(), fa = FirebaseAnalytics.events.size(), fl = FlurryAgent.events.size();
        AdManager.logCar("car7");
        assertEquals(kv("car_id", "car7"), last(AppEventsLogger.events, fb, "user_log"));
        assertEquals(kv("car_id", "car7"), last(FirebaseAnalytics.events, fa, "user_log"));
        assertEquals(kv("car_id", "car7"), last(FlurryAgent.events, fl, "user_log"));
        AdManager.logEnterLevel("car7", 3, 2);
        // The level number becomes part of the event name: level 3 gives enter_level_3_log.
        assertAll(fb, fa, fl, "enter_level_3_log", kv("car_id", "car7", "level", "3", "challenge_times", "2"));
        AdManager.logQuitLevel("car7", 1, 3, 4, 5, 6);
        // The arguments are car7, result 1, level 3, coin 4, video 5 and challenge 6, so the level
        // again names the event.
        assertAll(fb, fa, fl, "quit_level_3_log", kv("car_id", "car7", "result", "1", "level", "3",
                "coin_times", "4", "video_times", "5", "challenge_times", "6"));
        AdManager.logConsume("car7", 8, 3);
        assertAll(fb, fa, fl, "consume_log", kv("car_id", "car7", "position", "8", "level", "3"));
        AdManager.logLevel("car7", 3, 9, 4);
        // These game logs are checked on Flurry only; logLevel sends car, point, n2o and level.
        assertEquals(kv("car", "car7", "point", "3", "n2o", "9", "level", "4"), last(FlurryAgent.events, fl, "level_log"));
        AdManager.logGetGoods("gem", 5, 6, 7);
        assertEquals(kv("name", "gem", "amount", "5", "position", "6", "level", "7"), last(FlurryAgent.events, fl, "get_goods_log"));
        AdManager.logConsumeGoods("gem", 1, 2, 3);
        assertEquals(kv("name", "gem", "amount", "1", "position", "2", "level", "3"), last(FlurryAgent.events, fl, "consume_goods_log"));
        AdManager.logButton("play", 2);
        assertEquals(kv("name", "play", "position", "2"), last(FlurryAgent.events, fl, "button_log"));
        AdManager.logControl(3, "40", "60");
        assertEquals(kv("level", "3", "gravite_percent", "40", "gesture_percent", "60"), last(FlurryAgent.events, fl, "control_log"));
        AdManager.logUser("car7", 9);
        // logUser also uses the name user_log on Flurry, but with car and user_level rather than
        // logCar's car_id.
        assertEquals(kv("car", "car7", "user_level", "9"), last(FlurryAgent.events, fl, "user_log"));
        AdManager.onGameLoaded();
        // Timing values depend on elapsed time, so only the presence of the key is checked.
        assertTrue(last(AppEventsLogger.events, fb, "game_loading_time").containsKey("load_time"));
        AdManager.onGameMenu();
        assertTrue(last(AppEventsLogger.events, fb, "game_menu_time").containsKey("menu_time"));
        assertTrue(last(FirebaseAnalytics.events, fa, "game_menu_time").containsKey("menu_time"));
    }

    @Test
    public void onLoadingCompleteClosesUnityLoadingOnlyOnce() {
        // Start closed the loading screen when the first interstitial got ready; clear the stored
        // flag to begin as an install that has not closed it yet
        assertNotNull(last(AppEventsLogger.events, 0, "ad_ready_close_time_log").get("time"));
        // The flag lives in the preferences file named package name + "save_send_ad_complite";
        // clearing it makes the next call count as the first.
        activity.getSharedPreferences(activity.getPackageName() + "save_send_ad_complite", 0).edit().clear().commit();
        int fb = AppEventsLogger.events.size(), msgs = UnityPlayer.messages.size();
        AdManager.onLoadingComplete("loading_done");
        AdManager.onLoadingComplete("loading_done_again");
        // Two calls produce exactly one CloseLoading message to Unity.
        assertEquals(Arrays.asList("AdVedioCallBack.CloseLoading()"), UnityPlayer.messages.subList(msgs, UnityPlayer.messages.size()));
        assertNotNull(last(AppEventsLogger.events, fb, "loading_done").get("time"));
        // The second call's event is not logged either.
        assertNull(last(AppEventsLogger.events, fb, "loading_done_again"));
    }

    @Test
    public void startAdShowAndPurchaseAreLogged() {
        assertNotNull(last(AppEventsLogger.events, 0, "start_init").get("avail_memory"));
        assertNotNull(last(AppEventsLogger.events, 0, "start_init_1_times"));
        assertNotNull(last(FirebaseAnalytics.events, 0, "start_init_1_times"));
        // a video network ready before anything else made the Facebook logger
        ReflectionHelpers.setStaticField(FacebookStats.class, "logger", null);
        int before = AppEventsLogger.events.size();
        // With no logger set the call still creates one, and the event arrives with no parameters.
        FacebookStats.logVideoInitSuccess("early", 0);
        assertEquals(kv(), last(AppEventsLogger.events, before, "early_init_video_ad_success"));

        int fb = AppEventsLogger.events.size(), fa = FirebaseAnalytics.events.size(), fl = FlurryAgent.events.size();
        // Position 10 at level 5; the 3000 ms let the ad show and its logs arrive.
        AdManager.showAdWithTag(10, 5);
        SdkTestSupport.run(3000);
        // The static tag is set back to -1 so it does not carry into later tests.
        AdManager.adTag = -1;
        Map<String, String> full = last(AppEventsLogger.events, fb, "show_full_ad_10");
        assertEquals("10", full.get("position"));
        assertEquals("5", full.get("level"));
        Map<String, String> firebase = last(FirebaseAnalytics.events, fa, "show_full_log_10");
        // Firebase adds user_type, which is "new" on the install's first day.
        assertEquals("new", firebase.get("user_type"));
        assertEquals(full.get("ad_name"), firebase.get("ad_name"));
        Map<String, String> flurry = last(FlurryAgent.events, fl, "show_ad_log");
        // The chosen network is not fixed, so ad_name is taken from the event itself; the other
        // three values must match exactly.
        assertEquals(kv("ad_name", flurry.get("ad_name"), "ad_type", "full", "position", "10", "level", "5"), flurry);

        AdManager.payByProductId("coins_100", 2, 7);
        SdkTestSupport.run(1000);
        // payLevel is set back to -1 like adTag above.
        AdManager.payLevel = -1;
        assertEquals(kv("product_id", "coins_100", "position", "2", "level", "7"), last(FlurryAgent.events, fl, "charge_rep_log"));
        boolean chargeType = false, doCharge = false;
        for (AppEventsLogger.Event e : new ArrayList<AppEventsLogger.Event>(AppEventsLogger.events.subList(fb, AppEventsLogger.events.size()))) {
            // A purchase sends two Facebook events: charge_rep with the product id, and do_charge
            // with charge_point "0".
            chargeType |= "charge_rep".equals(e.params.getString("charge_type")) && "coins_100".equals(e.params.getString("charge_id"));
            doCharge |= "do_charge".equals(e.params.getString("type")) && "0".equals(e.params.getString("charge_point"));
        }
        assertTrue(chargeType && doCharge);
    }

    /**
     * A start of the game days after the last one: the stored login times are moved back by days
     * (the counters compare them with new Date()), then what Start runs for the counters runs.
     */
    private String startAfterDays(int days) {
        int fb = AppEventsLogger.events.size(), fa = FirebaseAnalytics.events.size(), fl = FlurryAgent.events.size();
        Activity game = com.tencent.ads.AdController.getActivity();
        for (String file : new String[] {"user_login_files", "user_logincontinue_files", "facebook_file",
                "firebase_user_login_files", "firebase_user_logincontinue_files", "firebase_file", "flurry_files"}) {
            SharedPreferences prefs = game.getSharedPreferences(file, 0);
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                // Only Long values are login times; other entries are left as they are.
                if (e.getValue() instanceof Long) {
                    // One day is 86,400,000 ms; the long literal keeps days * ms from overflowing
                    // int (30 days is 2,592,000,000, above Integer.MAX_VALUE).
                    prefs.edit().putLong(e.getKey(), (Long) e.getValue() - days * 86400000L).commit();
                }
            }
        }
        // These are the three counter starts that Start runs: Facebook, Firebase and Flurry.
        FacebookStats.init(game);
        FirebaseAnalyticsHelper.getInstance(game).init(game);
        AnalyticsHelper.logActiveUser();
        SdkTestSupport.run(1000);
        StringBuilder s = new StringBuilder();
        for (AppEventsLogger.Event e : new ArrayList<AppEventsLogger.Event>(AppEventsLogger.events.subList(fb, AppEventsLogger.events.size()))) {
            // Only Facebook events that carry a type parameter are counted here.
            if (e.params.containsKey("type")) {
                s.append(e.name).append('=').append(e.params.getString("type")).append(' ');
            }
        }
        for (FirebaseAnalytics.Event e : new ArrayList<FirebaseAnalytics.Event>(FirebaseAnalytics.events.subList(fa, FirebaseAnalytics.events.size()))) {
            // start_init events are sent on every start, so they are left out.
            if (!e.name.startsWith("start_init")) {
                s.append(e.name).append(' ');
            }
        }
        Map<String, String> reflow = last(FlurryAgent.events, fl, "reflow_log");
        // For example "active_user=day2 login_log=login_1day day2 login_1_day", with reflow=N
        // appended when Flurry logged a return after a gap.
        return s.append(reflow == null ? "" : "reflow=" + reflow.get("day")).toString().trim();
    }

    @Test
    public void loginCountersCountCalendarDays() {
        // The first call stores today's times; each later call moves them back from there.
        startAfterDays(0);
        assertEquals("active_user=day2 login_log=login_1day day2 login_1_day", startAfterDays(1));
        // A second consecutive day adds logincontinue_3day.
        assertEquals("active_user=day3 login_log=login_2day logincontinue_log=logincontinue_3day day3 login_2_day logincontinue_3day",
                startAfterDays(1));
        // A second start on the same day logs nothing.
        assertEquals("", startAfterDays(0));
        // A three-day gap gives login_3day and reflow 3; the streak is broken, so there is no
        // logincontinue.
        assertEquals("active_user=day6 login_log=login_3day day6 login_3_day reflow=3", startAfterDays(3));
        // Facebook reports day7+ while Firebase reports day8; no login_log is sent this time.
        assertEquals("active_user=day7+ day8 reflow=4", startAfterDays(4));
    }
}
