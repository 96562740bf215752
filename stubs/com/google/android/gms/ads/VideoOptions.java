/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads;

public final class VideoOptions {
    final boolean startMuted;

    VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static final class Builder {
        private boolean startMuted;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
