/*
 * Stand-in for the Flurry analytics SDK's session listener: not the real SDK; FlurryAgent.Builder
 * calls it once when build() starts the session.
 */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
