package com.tencent.ad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.SdkServer;

/** What the game's host does before it starts the SDK, and time passing on the main looper and the SDK's threads. */
public final class SdkTestSupport {
    /**
     * Written into Settings.Secure, and pay reports are expected to carry it.
     */
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private SdkTestSupport() {
    }

    /** A game activity of a signed app on a device with the Facebook app installed (the Facebook adapter asks for it). */
    public static Activity gameActivity() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installed before the activity is built, so the SDK finds it when it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        // A fixed signature, so code that reads the app's signatures finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[] {new Signature("3082010a0282010100c0ffee")};
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK's server with no data: every config request falls back to the local strategy. */
    public static SdkServer server() {
        return new SdkServer().start().useAsProxy();
    }

    /** Starts the SDK as a Unity game does; the first start waits until its strategy is read and ads can show. */
    public static void startUnity(Activity activity) {
        // An empty adTypes means init has not yet run in this process.
        boolean first = AdManager.adTypes.isEmpty();
        AdManager.init(activity);
        run(1000);
        if (first) {
            // Only the first start waits, up to 30 s, until both interstitials and video can show.
            runUntil(() -> AdManager.canShowAd() && AdManager.canShowVideo(), 30000);
        }
    }

    /** Lets ms pass on the main looper while the SDK's threads run. */
    public static void run(long ms) {
        // A condition that never holds makes this wait the full ms.
        runUntil(() -> false, ms);
    }

    /** Lets time pass, at most ms, until the condition holds; tells whether it does. */
    public static boolean runUntil(BooleanSupplier condition, long ms) {
        // The condition is checked before each 50 ms step. ms = 0 takes no step; ms = 30 still
        // takes one step, and ms = 120 takes three.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            // Advances the main looper's clock by 50 ms, then sleeps 50 ms of real time so the
            // SDK's background threads progress too.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the background threads posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
