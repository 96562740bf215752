package com.tencent.analytics.flurry.tracker;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.tencent.util.HttpUtil;

import java.util.Map;

/**
 * Hands analytics events to FlurryAgent, and posts small requests for AnalyticsHelper.
 */
public class EventTracker {
    private static EventTracker instance = null;

    private EventTracker() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, String> params) {
        // The params map is passed to FlurryAgent unchanged.
        FlurryAgent.logEvent(eventName, params);
    }

    /** Posts body to url through HttpUtil and returns the reply ("" when the request fails). */
    public static String request(String url, String body) {
        return HttpUtil.postToUrl(url, body);
    }
}
