/*
 * Static entry points that pass ad display, readiness checks, logging, payment and toast requests
 * straight to AdManager, and read back its shared activity and callback fields. Either initH5 or
 * initJava registers the callback that AdManager reports ad outcomes to; initH5 routes those
 * outcomes into ATJSdkApi for the given activity.
 */
package aim;

import android.app.Activity;

import com.tencent.ad.AdManager;
import com.tencent.jstoandroid.api.ATJSdkApi;
import com.tt.HtmlCallback;

public class Increase {

    /**
     * Returns the activity held in AdManager's static field; PositionToastRunnable uses it as the
     * Toast context.
     */
    public static Activity getActivity() {
        return AdManager.gameActivity;
    }

    /**
     * PositionToastRunnable checks this for null before each use.
     */
    public static HtmlCallback getCallback() {
        return AdManager.htmlCallback;
    }

    public static void initH5(final Activity activity) {
        AdManager.initWithCallback(activity, new HtmlCallback() {
            @Override
            public void onFullClose() {
                ATJSdkApi.getInstance(activity).onFullClose();
            }

            @Override
            public void onVideoSuccess() {
                // A completed video reports onVideoClose(true), while onVideoSkip below reports
                // false.
                ATJSdkApi.getInstance(activity).onVideoClose(true);
            }

            @Override
            public void onVideoSkip() {
                ATJSdkApi.getInstance(activity).onVideoClose(false);
            }

            @Override
            public void onAdFail(String s) {


            }

            @Override
            public void onPayStatus(String s) {


            }
        });

    }

    public static boolean checkVideoIsReadyToPlay() {
        return AdManager.canShowVideo();
    }

    public static boolean checkFullIsReadyToPlay() {
        return AdManager.canShowAd();
    }

    public static boolean checkBannerIsReadyToPlay() {
        return AdManager.canShowBanner();
    }

    public static void closeBannerAd() {

        AdManager.closeBanner();
    }

    /**
     * 初始化接口
     *
     * @param activity
     * @param htmlCallback
     */
    public static void initJava(Activity activity, HtmlCallback htmlCallback) {
        // Unlike initH5, the caller's callback goes to AdManager unchanged, so ad outcomes reach
        // it instead of ATJSdkApi.
        AdManager.initWithCallback(activity, htmlCallback);
    }

    /**
     * 展示广告的方法~!
     *
     * @param position 索引值 : banner 0
     *          插屏 10
     *          视频 20
     */
    public static void showAd(int position) {
        AdManager.showAd(position);
    }

    public static void commonLog(String logName, String params) {
        AdManager.commonLog(logName, params);
    }

    /**
     * 为商品付费
     *
     * @param productId
     */
    public static void doChargeForString(String productId) {
        AdManager.payByName(productId);
    }

/**
 * 显示Toast
 * @param s
 */
    public static void showToast(String s) {
        AdManager.showToast(s);
    }


}
