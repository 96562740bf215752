/*
 * Stand-in control, not part of any real SDK: shared by the ad-network stand-ins of stubs/.
 * A load succeeds when an id is given and a show plays through; a test's own call may make the
 * next load of a network fail or its next show be skipped. Callbacks are posted to the main looper,
 * as the real SDKs deliver them asynchronously. Every show is recorded as "<network> <kind>".
 */
package standin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdNetworks {
    private static final Set<String> failingLoads = new HashSet<String>();
    private static final Set<String> skippedShows = new HashSet<String>();
    public static final List<String> shows = new ArrayList<String>();

    private AdNetworks() {
    }

    /** The next load of this network fails (test use only). */
    public static synchronized void failNextLoad(String network) {
        failingLoads.add(network);
    }

    /** The next show of this network is closed before its end: no reward (test use only). */
    public static synchronized void skipNextShow(String network) {
        skippedShows.add(network);
    }

    /** True when this load must fail: no id was given, or a test asked for it. */
    public static synchronized boolean loadFails(String network, String id) {
        return id == null || id.isEmpty() || failingLoads.remove(network);
    }

    /** Records a show of this network and tells whether it is skipped. */
    public static synchronized boolean showSkipped(String network, String kind) {
        shows.add(network + " " + kind);
        Log.i("AdNetworks", "show " + network + " " + kind);
        return skippedShows.remove(network);
    }

    public static synchronized void reset() {
        failingLoads.clear();
        skippedShows.clear();
        shows.clear();
    }

    /** Runs the callback later on the main looper. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
