package com.tt;

/**
 * What an H5 or Java game hears back from the SDK.
 */
public interface HtmlCallback {

    /**
     * Tests show onFullClose follows an interstitial, and a video ends in onVideoSuccess or
     * onVideoSkip.
     */
    void onFullClose();

    void onVideoSuccess();

    void onVideoSkip();

    void onAdFail(String s);

    void onPayStatus(String s);
}
