/*
 * Stand-in for the Android support library's ActivityCompat: not the real library; only
 * requestPermissions, handed on to Activity.requestPermissions (API 23+, the caller checks).
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
