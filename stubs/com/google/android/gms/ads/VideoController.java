/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
