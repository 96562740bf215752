/*
 * Stand-in for the AppLovin SDK (com.applovin): not the real SDK; a plain stand-in that lets the
 * AppLovin adapter run. Loads and shows are decided by standin.AdNetworks (network key "applovin";
 * the id of a load is the label of what it loads: "INTERSTITIAL", "BANNER" or "INCENTIVIZED"), and
 * every callback arrives later on the main looper.
 */
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import standin.AdNetworks;

/** A banner: a real view that the caller adds to its layout; each load brings a new ad. */
public class AppLovinAdView extends FrameLayout {
    private final AppLovinAdSize size;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;
    /**
     * Never called in this stub, while the real SDK reports taps on the banner to it.
     */
    private AppLovinAdClickListener clickListener;
    private boolean destroyed;

    public AppLovinAdView(AppLovinAdSize size, Context context) {
        super(context);
        this.size = size;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /** Loads an ad into the banner; once loaded and placed in a layout, it is displayed. */
    public void loadNextAd() {
        final boolean fails = AdNetworks.loadFails("applovin", size.toString());
        AdNetworks.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (fails) {
                    if (loadListener != null) {
                        loadListener.failedToReceiveAd(204); // no ad to fill
                    }
                    return;
                }
                final AppLovinAd ad = new AppLovinAd() {
                };
                if (loadListener != null) {
                    loadListener.adReceived(ad);
                }
                AdNetworks.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed && getParent() != null) {
                            AdNetworks.showSkipped("applovin", "banner");
                            if (displayListener != null) {
                                displayListener.adDisplayed(ad);
                            }
                        }
                    }
                });
            }
        });
    }

    /** Stops the banner: no callback arrives after this. */
    public void destroy() {
        destroyed = true;
        loadListener = null;
        displayListener = null;
        clickListener = null;
    }
}
