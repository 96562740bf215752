/*
 * Stand-in for the Flurry analytics SDK: not the real SDK; it sends nothing. build() records the
 * API key and starts the session (the listener hears onSessionStarted); every event is kept in the
 * public list below (name and a copy of its parameters) for tests to read, and logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** One logged event. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged, in order. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    /** The API key the session was started with; null until build(). */
    public static volatile String apiKey;

    private FlurryAgent() {
    }

    public static void logEvent(String name, Map<String, String> params) {
        Map<String, String> copy = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        events.add(new Event(name, copy));
        Log.i("FlurryAgent", "logEvent " + name + " " + copy);
    }

    public static class Builder {
        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String key) {
            apiKey = key;
            if (logEnabled) {
                Log.i("FlurryAgent", "session started, apiKey " + key);
            }
            if (listener != null) {
                listener.onSessionStarted();
            }
        }
    }
}
