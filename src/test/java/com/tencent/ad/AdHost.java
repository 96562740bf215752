package com.tencent.ad;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import standin.server.SdkServer;

/** A Unity game started once per test JVM on a strategy served by the SDK server; ads asked as the game asks. */
final class AdHost {
    /**
     * Shared by every test in the JVM, so each test sees the state that earlier tests left behind.
     */
    static Activity activity;

    private AdHost() {
    }

    /** A strategy: the waits of the local one plus extra fields, the coverParam entries and the data groups. */
    static String strategy(String extra, String cover, String... groups) {
        // extra must end with a comma when given, since coverParam follows it directly; "" leaves
        // the local waits only.
        return "{\"status\":1,\"first_start_time\":0,\"next_show_time\":0,\"video_interval_time\":0,"
                + "\"evaluate_delay_time\":86400,\"screen_video_delay_time\":0,\"is_pay_free_ad\":1," + extra
                + "\"coverParam\":[" + cover + "],\"data\":[" + String.join(",", groups) + "]}";
    }

    static String cover(String sites, int type, String extra) {
        // ext_prop is always 1000; extra must start with a comma, for example ",\"ext_limit\":2".
        return "{\"ext_site\":\"" + sites + "\",\"ext_type\":" + type + ",\"ext_prop\":1000" + extra + "}";
    }

    /** A data group: ad_type, pop_type, "pos_rate" entries and "network_weight_limit" entries (comma separated). */
    static String group(int adType, int popType, String positions, String details) {
        // id equals ad_type; group(1, 2, "10_1000", "admob_60_100,vungle_10_100") gives
        // position_detail ["10_1000"] and ad_detail ["admob_60_100","vungle_10_100"].
        return "{\"id\":" + adType + ",\"ad_type\":" + adType + ",\"pop_type\":" + popType + ",\"position_detail\":[\""
                + positions.replace(",", "\",\"") + "\"],\"ad_detail\":[\"" + details.replace(",", "\",\"") + "\"]}";
    }

    /** Starts the SDK once in this JVM and lets every network load; later calls return the same activity. */
    static Activity start(String strategy) {
        // Only the first call's strategy is served; later calls ignore the strategy they pass.
        if (activity == null) {
            new SdkServer().adConfig("1001", strategy).start().useAsProxy();
            activity = SdkTestSupport.gameActivity();
            AdManager.init(activity);
            SdkTestSupport.run(4000);
        }
        // Reset on every call, so results go to the Unity target again even if a test left a Java
        // or H5 callback in place.
        AdManager.htmlCallback = null;
        AdManager.unitySendTarget = "AdVedioCallBack";
        return activity;
    }

    /** Waits out the 2 s guard against repeated taps, makes the game's call and lets the ad play. */
    static void tap(Runnable call) {
        try {
            // 2100 ms clears the 2 s guard with a margin.
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        call.run();
        SdkTestSupport.run(4000);
    }

    static void show(int pos) {
        tap(() -> AdManager.showAd(pos));
    }

    /** The handleResult messages Unity heard since the last call. */
    static String heard() {
        StringBuilder s = new StringBuilder();
        synchronized (UnityPlayer.class) {
            for (String m : UnityPlayer.messages) {
                if (m.startsWith("AdVedioCallBack.handleResult(")) {
                    // 29 is the length of "AdVedioCallBack.handleResult(", and the final character
                    // dropped is ")": "AdVedioCallBack.handleResult(2_10)" gives "2_10".
                    s.append(m, 29, m.length() - 1).append(' ');
                }
            }
            UnityPlayer.messages.clear();
        }
        return s.toString().trim();
    }

    /** How many interstitials and videos the networks have played (banner loads left out). */
    static int fullShows() {
        int n = 0;
        for (String show : standin.AdNetworks.shows) {
            // Banner shows end in " banner"; every other show counts.
            n += show.endsWith(" banner") ? 0 : 1;
        }
        return n;
    }
}
