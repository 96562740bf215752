/*
 * Stand-in for Google Mobile Ads (network key "admob"): not the real SDK; only the members the SDK calls.
 * Loads and shows are decided by standin.AdNetworks, and callbacks are posted to the main looper.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

/** The area where a native ad's main media is drawn; this stand-in's native ads carry no media. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
