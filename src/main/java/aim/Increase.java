package aim;

import android.app.Activity;

import com.tencent.ad.AdManager;
import com.tencent.jstoandroid.api.ATJSdkApi;
import com.tt.HtmlCallback;

public class Increase {

    public static Activity getActivity() {
        return AdManager.gameActivity;
    }

    public static HtmlCallback getCallback() {
        return AdManager.htmlCallback;
    }

    /**
     * Forwards the callback events to ATJSdkApi for the activity, so the H5 side hears about
     * full-screen and video closes.
     */
    public static void initH5(final Activity activity) {
        AdManager.initWithCallback(activity, new HtmlCallback() {
            @Override
            public void onFullClose() {
                ATJSdkApi.getInstance(activity).onFullClose();
            }

            @Override
            public void onVideoSuccess() {
                // A finished video is reported as onVideoClose(true) and a skipped one as
                // onVideoClose(false), so the page can tell whether to grant the reward.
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
     * @param mHTMLCallback
     */
    public static void initJava(Activity activity, HtmlCallback mHTMLCallback) {
        AdManager.initWithCallback(activity, mHTMLCallback);
    }

    /**
     * 展示广告的方法~!
     *
     * @param i 索引值 : banner 0
     *          插屏 10
     *          视频 20
     */
    public static void showAd(int i) {
        AdManager.showAd(i);
    }

    public static void commonLog(String s1, String s2) {
        AdManager.commonLog(s1, s2);
    }

    /**
     * 为商品付费
     *
     * @param s
     */
    public static void doChargeForString(String s) {
        AdManager.payByName(s);
    }

/**
 * 显示Toast
 * @param s
 */
    public static void showToast(String s) {
        AdManager.showToast(s);
    }


}
