/*
 * Wraps the Google Mobile Ads SDK as one ad platform that serves rewarded video, interstitial,
 * banner and native ads on top of BaseAdPlatform. Each init method reads ad unit ids from
 * ConfigStore, calls MobileAds.initialize while admobId is still empty, and registers SDK
 * listeners that turn SDK events into base-class callbacks (onAdReady, onAdStarted, onAdShown,
 * onAdCompleted, onLoadFail) and report calls. Reloads go through a lazily created main-looper
 * Handler, which maps message codes to loadInterstitial, loadVideo, loadBanner, loadNative or a
 * re-init. Show methods post their work to the UI thread, and checkReady reads the same loaded
 * flags and ids that the listeners write, so those fields are shared state between callbacks and
 * callers.
 */
package com.tencent.ads.core.admob;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tencent.ads.util.AdManager;
import com.tencent.a.util.DeviceInfo;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.AdController;
import com.tencent.ads.AdResources;
import com.tencent.ads.Logger;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.core.util.resource.DrawableCache;
import com.tencent.util.ConfigStore;

/**
 * Reached only through getHandler, so every caller shares one set of ids, loaded flags, SDK
 * objects and native views.
 */
public class AdmobAdProvider  extends BaseAdPlatform {
    /**
     * Empty means the app id has not been read yet. While it stays empty, each of initVideo,
     * initAd and initBanner re-reads it and calls MobileAds.initialize again. Once it is set,
     * later init calls skip both steps.
     */
    private String admobId = "";
    /**
     * Doubles as an "already set up" guard: initVideo builds the rewarded listener and first
     * request only while this is empty, so the listener is registered once.
     */
    private String videoAdId = "";
    /**
     * Same guard role for initAd: a non-empty id means the interstitial object and its listener
     * already exist.
     */
    private String interstitialAdId = "";
    /**
     * Read in initBanner and used by createBannerView. checkReady treats a non-empty value alone
     * as the banner being ready.
     */
    private String bannerAdId = "";
    /**
     * Set true by the interstitial onAdLoaded and false on a load failure or on close. checkReady
     * requires it for AD.
     */
    private boolean interstitialLoaded = false;
    /**
     * Set true when the rewarded video loads and false on failure or close. It gates checkReady
     * for Video.
     */
    private boolean videoLoaded = false;
    /**
     * Set by onRewarded during playback. onRewardedVideoAdClosed reads it to choose between
     * completion and skip, then clears it.
     */
    private boolean rewardGranted = false;
    /**
     * Created lazily by createBannerView and kept across shows. clearBannerShown destroys it and
     * sets it to null, so the next showBanner builds a fresh view.
     */
    public PublisherAdView bannerView = null;
    /**
     * The native view widgets below are recreated by every buildNativeLayout call.
     * populateNativeAd binds whichever instances are current when an ad arrives.
     */
    private UnifiedNativeAdView nativeAdView = null;
    private TextView headlineView = null;
    private TextView bodyView = null;
    private MediaView mediaView = null;
    private Button ctaView = null;
    private ImageView iconView = null;
    /**
     * Outer container added to the activity content. It stays GONE until populateNativeAd makes it
     * visible, and clearNative detaches it and sets it to null.
     */
    private FrameLayout nativeContainer = null;
    private String nativeAdId = "";
    /**
     * Built once in initNative. showNative and loadNative reuse it for each native request.
     */
    private AdLoader nativeLoader = null;
    private RewardedVideoAd rewardedVideoAd;
    /**
     * Static, unlike the other SDK objects, so it is shared by any instance of the class.
     */
    private static PublisherInterstitialAd interstitialAd;

    /**
     * The native ad currently bound to the view. It is destroyed before being replaced, and again
     * in clearNative.
     */
    private UnifiedNativeAd nativeAd;

    private static AdmobAdProvider instance = null;

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static AdmobAdProvider getHandler() {
        if (instance == null) {
            instance = new AdmobAdProvider();
        }

        return instance;
    }

    private AdmobAdProvider() {
    }

    @Override
    public void initVideo() {
        super.initVideo();

        try {
            AdManager adManager = AdManager.getInstance();
            // When the channel config disables AdMob video, initialization stops here and reports
            // false without touching the SDK.
            if (!adManager.isAdAvailable(ChannelType.admob,
                    AdStrategy.AdType.Video)) {
                Logger.logWarn("AdmobVideo根据配置，无需初始化");
                this.setInitResult(AdStrategy.AdType.Video, false);
                return;
            }
            // Only the first caller that finds admobId empty reads it and initializes MobileAds.
            // If the config value is empty too, the check below fails and nothing else is set up.
            if ("".equals(admobId)) {
                admobId = ConfigStore.getString("admobId", "");
                MobileAds.initialize(AdController.getActivity(), admobId);
            }
            if ("".equals(admobId)) {
                Logger.logWarn("[InitAd]AdMob 插屏没有配置cha.chg");
                this.setInitResult(AdStrategy.AdType.Video, false);
                return;
            }

            // Everything inside this block runs at most once per configured id. A second initVideo
            // call with videoAdId already set does nothing more.
            if ("".equals(videoAdId)) {
                videoAdId = ConfigStore.getString("admobVideo", "");
                if ("".equals(videoAdId)) {
                    Logger.logWarn("[InitAd]AdMob 视频没有配置cha.chg");
                    this.setInitResult(AdStrategy.AdType.Video, false);
                    return;
                }
                Logger.logWarn("AdMob 视频开始初始化 :" + videoAdId);
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdController.getActivity());
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                    @Override
                    public void onRewardedVideoAdLoaded() {
                        Logger.logWarn("AdMobVideo onRewardedVideoAdLoaded");
                        // The flag is set before onAdReady, so checkReady already returns true for
                        // Video when the ready callback runs.
                        videoLoaded = true;

                        onAdReady(AdStrategy.AdType.Video, "admob");
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        Logger.logWarn("AdMobVideo onRewardedVideoAdOpened");
                        onAdStarted(AdStrategy.AdType.Video);
                        // Opening the ad counts as both the start of playback and a show event for
                        // reporting.
                        reportAdShowEvent(AdStrategy.AdType.Video, "admob");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        Logger.logWarn("AdMobVideo onRewardedVideoStarted");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        Logger.logWarn("AdMobVideo onRewardedVideoAdClosed");
                        // Completion is reported on every close. Whether a reward was earned only
                        // decides the extra onAdShown or onAdSkipped call below.
                        onAdCompleted(AdStrategy.AdType.Video);
                        videoLoaded = false;
                        // onRewarded runs before close only when the user watched far enough.
                        // Without a reward the close is reported as a skip.
                        if (rewardGranted) {
                            onAdShown(AdStrategy.AdType.Video);
                            dismissPromo(AdStrategy.AdType.Video, "admob");
                        } else {
                            onAdSkipped(AdStrategy.AdType.Video);
                        }
                        // Reset here so the next show starts without a reward carried over from
                        // this one.
                        rewardGranted = false;

                        // Requests the next video straight away through the handler. The handler
                        // first checks that the channel is still enabled.
                        getHandler2().sendEmptyMessage(MsgLoadVideo);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        Logger.logWarn("AdMobVideo onRewardedVideoAdLeftApplication");
                    }

                    @Override
                    public void onRewarded(RewardItem item) {
                        Logger.logWarn("AdMobVideo onRewarded :" + item.getType() + " , " + item.getAmount());
                        rewardGranted = true;
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        Logger.logWarn("AdMobVideo onRewardedVideoAdFailedToLoad : " + errorCode);
                        videoLoaded = false;
                        // A no-fill result is routed to onInitError, and every other code to
                        // onLoadFail. Both cases are then reported with the raw error code.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            onInitError(AdStrategy.AdType.Video);
                        } else {
                            onLoadFail(AdStrategy.AdType.Video, "" + errorCode);
                        }

                        reportLoadError(AdStrategy.AdType.Video, "admob", errorCode);
                        // Retries after 60,000 ms only while the base state's loadCount is below
                        // 3. For example, counts 0, 1 and 2 schedule a retry and a count of 3
                        // stops it.
                        if(getState(AdType.Video).loadCount < 3)
                            getHandler2().sendEmptyMessageDelayed(MsgLoadVideo, 60 * 1000);
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        Logger.logWarn("AdMobVideo onRewardedVideoCompleted");
                    }

                });

                // The request is built with a fixed test device id. The same builder chain is
                // repeated in loadVideo.
                AdRequest adRequest = new AdRequest
                        .Builder()
                        .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                        .build();

                rewardedVideoAd.loadAd(videoAdId, adRequest);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }catch (Error e) {
            Logger.logWarn("AdMobVideo init error : " + e);
        }
    }

    @Override
    public void initAd() {
        super.initAd();

        try {
            AdManager adManager = AdManager.getInstance();
            // In the disabled branch, setInitResult is not called. A background thread started
            // from the UI thread waits 20 × 1000 = 20,000 ms and then calls onAdReady for AD.
            if (!adManager.isAdAvailable(ChannelType.admob, AdType.AD)) {
                Logger.logWarn("AdmobAD根据配置，无需初始化");

                    //延迟20秒后报告插屏就绪
                    AdController.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(20 * 1000);
                                        onAdReady(AdType.AD, "admob");
                                    } catch (Exception e) {
                                        Logger.logException(e);
                                    }
                                }
                            }.start();
                        }
                    });
                return;
            }
            if ("".equals(admobId)) {
                admobId = ConfigStore.getString("admobId", "");
                MobileAds.initialize(AdController.getActivity(), admobId);
            }

            if ("".equals(admobId)) {
                Logger.logWarn("[InitAd]AdMob 插屏没有配置cha.chg");
                this.setInitResult(AdStrategy.AdType.AD, false);
                return;
            }
            // A non-empty interstitialAdId means the ad object, listener and first load already
            // exist, so repeated initAd calls (for example from MsgInit or MsgInitInterstitial) do
            // not rebuild them.
            if ("".equals(interstitialAdId)) {
                interstitialAdId = ConfigStore.getString("admobAd", "");
                Logger.logWarn("AdMob 插屏开始初始化 :" + interstitialAdId);
                if ("".equals(interstitialAdId)) {
                    Logger.logWarn("[InitAd]AdMob 插屏没有配置cha.chg");
                    this.setInitResult(AdStrategy.AdType.AD, false);
                    return;
                }
                // Stored in the static field that showAd, loadInterstitial and checkReady read.
                interstitialAd = new PublisherInterstitialAd(AdController.getActivity());
                interstitialAd.setAdUnitId(interstitialAdId);
                interstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        Logger.logWarn(getPlatform().GetName() + " : onAdLoaded");
                        super.onAdLoaded();
                        // Set before onAdReady, so readiness checks made inside that callback
                        // already see the ad as loaded.
                        interstitialLoaded = true;
                        onAdReady(AdType.AD, "admob");
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        interstitialLoaded = false;
                        Logger.logWarn(getPlatform().GetName() + " : onAdFailedToLoad : " + errorCode);
                        onLoadFail(AdType.AD, "" + errorCode);
                        // For an invalid-request error, the report carries the app id and unit id
                        // joined by a comma. Other errors use the plain load-error report.
                        if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) //请求无效时附带广告位配置上报
                            reportShowError(AdType.AD, "admob", errorCode, admobId + "," + interstitialAdId);
                        else
                            reportLoadError(AdType.AD, "admob", errorCode);

                        // Same retry rule as the video: one delayed reload after 60 seconds while
                        // loadCount is below 3.
                        if(getState(AdType.AD).loadCount < 3)
                            getHandler2().sendEmptyMessageDelayed(MsgLoadInterstitial, 60 * 1000);
                    }

                    public void onAdOpened() {
                        Logger.logWarn(getPlatform().GetName() + " : onAdOpened");
                        super.onAdOpened();
                        onAdStarted(AdType.AD);
                        reportAdShowEvent(AdType.AD, "admob");
                    }

                    // Leaving the app is reported as a click, and onAdClicked below reports a
                    // click too.
                    public void onAdLeftApplication() {
                        Logger.logWarn(getPlatform().GetName() + " : onAdLeftApplication");
                        reportAdClickEvent(AdType.AD, "admob");
                        super.onAdLeftApplication();
                    }

                    public void onAdClosed() {
                        super.onAdClosed();
                        // Cleared before the reload message is posted. Until the new load
                        // succeeds, checkReady returns false for AD.
                        interstitialLoaded = false;
                        Logger.logWarn(getPlatform().GetName() + " : onAdClosed");

                        getHandler2().sendEmptyMessage(MsgLoadInterstitial);

                        // Shown and completed are reported only after the close, once the reload
                        // has been queued.
                        onAdShown(AdType.AD);
                        onAdCompleted(AdType.AD);
                    }

                    @Override
                    public void onAdClicked() {
                        reportAdClickEvent(AdType.AD, "admob");
                    }
                });
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                        .build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
        }

    }

    @Override
    public void initBanner() {
        super.initBanner();

        AdManager adManager = AdManager.getInstance();
        if (!adManager.isAdAvailable(ChannelType.admob, AdType.Banner)) {
            // The log text here does not match the channel, but the path still records a false
            // init result for Banner.
            Logger.logWarn("FacebookVideo根据配置，无需初始化");
            this.setInitResult(AdType.Banner, false);
            return;
        }
        if ("".equals(admobId)) {
            admobId = ConfigStore.getString("admobId", "");
            MobileAds.initialize(AdController.getActivity(), admobId);
        }
        if ("".equals(admobId)) {
            Logger.logWarn("[InitAd]AdMob 插屏没有配置cha.chg");
            this.setInitResult(AdType.Banner, false);
            return;
        }

        if ("".equals(bannerAdId)) {
            bannerAdId = ConfigStore.getString("admobBanner", "");
            Logger.logWarn("AdMob Banner开始初始化 :" + bannerAdId);
            if ("".equals(bannerAdId)) {
                Logger.logWarn("[InitAd]AdMob 插屏没有配置cha.chg");
                this.setInitResult(AdType.Banner, false);
                return;
            }
        }
    }

    /**
     * Builds the banner view once and attaches its listener. Later calls reuse the existing view
     * until clearBannerShown sets it back to null.
     */
    private void createBannerView() {
        try {
            if (bannerView == null) {
                bannerView = new PublisherAdView(AdController.getActivity());
                bannerView.setAdSizes(AdSize.BANNER);
                bannerView.setAdUnitId(bannerAdId);
                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        reportAdClickEvent(AdType.Banner, "admob");
                    }

                    public void onAdClosed() {
                        Logger.logWarn(getPlatform().GetName()
                                + " Banner onAdClosed");
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        Logger.logWarn(getPlatform().GetName()
                                + " Banner onAdFailedToLoad : " + errorCode);
                        onLoadFail(AdType.Banner, "" + errorCode);
                        reportLoadError(AdType.Banner, "admob", errorCode);

                        // On a failed load while the controller says a banner is showing, it asks
                        // the other AdManager class to show an ad at the stored position, then
                        // clears the flag.
                        if (AdController.bannerShowing) {
                            com.tencent.ad.AdManager.showAd(com.tencent.ad.AdManager.adPosition);
                            AdController.bannerShowing = false;
                        }
                    }

                    public void onAdLeftApplication() {
                        Logger.logWarn(getPlatform().GetName()
                                + " Banner onAdLeftApplication");
                    }

                    public void onAdOpened() {
                        Logger.logWarn(getPlatform().GetName()
                                + " Banner onAdOpened");
                        reportAdShowEvent(AdType.Banner, "admob");
                        reportAdClickEvent(AdType.Banner, "admob");
                    }

                    public void onAdLoaded() {
                        Logger.logWarn(getPlatform().GetName()
                                + " Banner onAdLoaded");

                        // Ready and shown are both reported on each successful load, before the
                        // view is sized and placed.
                        onAdReady(AdType.Banner, "admob");
                        onAdShown(AdType.Banner);
                        float density = AdController
                                .getActivity().getResources().getDisplayMetrics().density;

                        // The width comes from config and defaults to 320. The height keeps a
                        // 320:50 ratio, so a width of 480 gives 50 × 480 / 320 = 75. Both are then
                        // multiplied by density, so at 2.0 the view is 960 × 150 px.
                        int adWidth = Integer.parseInt(ConfigStore.getString("bannerWidth", "320"));
                        int adHeight = 50 * adWidth / 320;

                        FrameLayout.LayoutParams adParam = new FrameLayout.LayoutParams(
                                (int) (adWidth * density), (int) (adHeight * density));
                        // Gravity inside the overlay comes from the position that showBanner
                        // stored in adPosition.
                        adParam.gravity = toGravity(com.tencent.ad.AdManager.adPosition);

                        // Adds a custom size alongside the standard one, so the ad may fill the
                        // configured dp width.
                        bannerView
                                .setAdSizes(AdSize.BANNER, new AdSize(adWidth, adHeight));
                        // The view is attached to the overlay only after a successful load. If a
                        // load never succeeds, the banner never appears on screen. A view kept from
                        // an earlier load is taken off first, so a banner shown again is placed once.
                        getOverlay().removeView(bannerView);
                        getOverlay().addView(bannerView, adParam);
                    }
                });
            }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
        }
    }

    /**
     * Requests a new interstitial only when the scheduler has no AD channels listed. Otherwise it
     * checks again every 10 seconds by re-posting the same message.
     */
    private void loadInterstitial() {
        try {
            // A null list here throws and lands in the catch below, which loads anyway.
            if (AdScheduler.channelsByType.get(AdType.AD).size() == 0) {
                    if(interstitialAd != null) {
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                                .build();

                        interstitialAd.loadAd(adRequest);
                    }
            } else {
                getHandler2().sendEmptyMessageDelayed(MsgLoadInterstitial, 10 * 1000);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            if(interstitialAd != null) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                        .build();

                interstitialAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Mirrors loadInterstitial for the rewarded video. It waits in 10-second steps while the
     * scheduler lists Video channels, and loads directly when the check throws.
     */
    private void loadVideo() {
        try {
            if (AdScheduler.channelsByType.get(AdType.Video).size() == 0) {
                if (rewardedVideoAd != null) {
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                            .build();

                    // Reuses the unit id captured in initVideo. Rewarded loads take the id per
                    // call rather than from the object.
                    rewardedVideoAd.loadAd(videoAdId, adRequest);
                }
            } else {
                getHandler2().sendEmptyMessageDelayed(MsgLoadVideo, 10 * 1000);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
            if (rewardedVideoAd != null){
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("BE5FA5C11A30E3E38E5C8EB3E3FED8BB")
                        .build();

                rewardedVideoAd.loadAd(videoAdId, adRequest);
            }
        }
    }

    @Override
    public void showVideo(int id) {
        super.showVideo(id);
        AdController.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (rewardedVideoAd.isLoaded()) {
                        rewardedVideoAd.show();
                    } else {
                        Logger.logWarn("admob视频还没有加载成功");
                        AdController.hideLoading(ChannelType.admob, AdType.Video);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }catch (Error e) {
                }
            }
        });
    }

    @Override
    public void showAd(int id) {
        super.showAd(id);
        AdController.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }catch (Error e) {
                }
            }
        });
    }

    @Override
    public void showBanner(int id) {
        super.showBanner(id);
        com.tencent.ad.AdManager.adPosition = id;
        createBannerView();

        getHandler2().sendEmptyMessageDelayed(MsgLoadBanner, 10);
    }

    /**
     * Builds the native ad layout. x and y are percentages of the free screen space, and width and
     * height are in units of a 1280-wide design scaled to the real screen width. For example, on a
     * 1920×1080 screen, width 640 and height 360 give 960×540 px, and x=50, y=100 give margins of
     * 480 and 540.
     */
    public void buildNativeLayout(int x, int y, int width, int height) {
        Point po = DeviceInfo.getInstance().getScreenSize();
        int scrWidth = po.x;
        int scrHeight = po.y;
        Logger.logDebug("X:" + scrWidth + "Y:" + scrHeight);
        // When the layout is rebuilt, the old container's views are removed, the icon is released
        // and the old container is taken off the activity before a new container replaces it.
        if (nativeContainer != null) {
            // Handles a rebuild: it assumes iconView exists whenever a container does, since both
            // are created together further down.
            nativeContainer.removeAllViews();
            iconView.setImageDrawable(null);
            if (nativeContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
            }
        }
        nativeContainer = new FrameLayout(AdController.getActivity());
        // Hidden until populateNativeAd succeeds, so an empty frame never shows while the request
        // is in flight.
        nativeContainer.setVisibility(View.GONE);

        int nativeWidth = width * scrWidth / 1280;
        // Height is scaled by screen width, not screen height, so the box keeps its design aspect
        // ratio.
        int nativeHeight = height * scrWidth / 1280;
        FrameLayout.LayoutParams nativeParam = new FrameLayout.LayoutParams(
                nativeWidth, nativeHeight);
        nativeParam.setMargins(
                (int) ((scrWidth - nativeWidth) * x / 100.0),
                (int) ((scrHeight - nativeHeight) * y / 100.0), 0, 0);


        nativeAdView = new UnifiedNativeAdView(AdController.getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        nativeAdView.setLayoutParams(layoutParams);

        LinearLayout mainView = new LinearLayout(AdController.getActivity());
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainView.setBackgroundColor(0xff888888);
        mainView.setOrientation(LinearLayout.VERTICAL);

        TextView adView = new TextView(AdController.getActivity());
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Padding and text size use the same 1280-unit scale: at a 960 px width, 12 units are 960
        // × 12 / 1280 = 9, and integer division drops the fraction.
        adView.setPadding(nativeWidth * 12 / 1280, nativeWidth * 12 / 1280, nativeWidth * 12 / 1280, nativeWidth * 12 / 1280);
        adView.setText("AD");
        adView.setTextSize(nativeWidth * 12 / 1280);
        adView.setBackgroundColor(0xffffff00);


        LinearLayout maskView = new LinearLayout(AdController.getActivity());
        maskView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams maskViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        maskViewParams.setMargins(nativeWidth * 70 / 1280, nativeWidth * 25 / 1280, nativeWidth * 30 / 1280, 0);
        maskView.setOrientation(LinearLayout.VERTICAL);
        maskView.setLayoutParams(maskViewParams);

        // The icon is a square of 160 design units, for example 120 px at a 960 px width.
        LinearLayout.LayoutParams adImageParam = new LinearLayout.LayoutParams(nativeWidth * 160 / 1280, nativeWidth * 160 / 1280);
        adImageParam.setMargins(0, nativeWidth * 10 / 1280, 0, 0);

        iconView = new ImageView(AdController.getActivity());
        // Starts with a bundled icon scaled by 1.0. populateNativeAd replaces it only when the ad
        // provides its own icon.
        Drawable drawable = DrawableCache.getInstance(AdController.getActivity()).getScaledDrawable(
                AdResources.ResourcePaths.getIconPath(), 1.0F);
        iconView.setImageDrawable(drawable);
        iconView.setLayoutParams(adImageParam);
        iconView.setVisibility(View.VISIBLE);

        LinearLayout titleArea = new LinearLayout(AdController.getActivity());
        titleArea.setGravity(Gravity.CENTER);
        titleArea.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleAreaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleAreaParams.setMargins(nativeWidth * 20 / 1280, 0, 0, 0);
        titleArea.setLayoutParams(titleAreaParams);


        LinearLayout titleArea2 = new LinearLayout(AdController.getActivity());
        titleArea2.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams titleArea2Params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleArea2Params.setMargins(nativeWidth * 30 / 1280, 0, 0, 0);
        titleArea2.setLayoutParams(titleArea2Params);

        headlineView = new TextView(AdController.getActivity());
        headlineView.setTextColor(0xff0000ff);
        headlineView.setTextSize(nativeWidth * 16 / 1280);

        LinearLayout.LayoutParams headsubParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        headlineView.setLayoutParams(headsubParams);


        LinearLayout adImageArea = new LinearLayout(AdController.getActivity());
        LinearLayout.LayoutParams adImageAreaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adImageArea.setOrientation(LinearLayout.VERTICAL);
        adImageArea.setGravity(Gravity.CENTER_HORIZONTAL);
        adImageArea.setLayoutParams(adImageAreaParams);

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        bodyView = new TextView(AdController.getActivity());
        bodyView.setTextSize(nativeWidth * 12 / 1280);
        bodyView.setLines(2);
        bodyView.setLayoutParams(descParams);

        LinearLayout.LayoutParams adPromoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, nativeHeight / 2);
        adPromoParams.gravity = Gravity.CENTER_HORIZONTAL;

        mediaView = new MediaView(AdController.getActivity());
        mediaView.setLayoutParams(adPromoParams);

        adImageArea.addView(mediaView);

        // The call-to-action button is 300×100 design units. The rules added below pin it to the
        // bottom center of promoLayout.
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(nativeWidth * 300 / 1280,
                nativeWidth * 100 / 1280);

        ctaView = new Button(AdController.getActivity());
        ctaView.setTextSize(nativeWidth * 14 / 1280);
        ctaView.setLayoutParams(btnParams);
        ctaView.setPadding(nativeWidth * 20 / 1280, nativeWidth * 20 / 1280, nativeWidth * 20 / 1280, nativeWidth * 20 / 1280);
        Drawable drawable3 = DrawableCache.getInstance(AdController.getActivity()).getDrawable(
                AdResources.ResourcePaths.getBackPath());
        ctaView.setBackgroundDrawable(drawable3);


        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout promoLayout = new RelativeLayout(AdController.getActivity());
        promoLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        titleArea2.addView(headlineView);
        titleArea2.addView(bodyView);

        titleArea.addView(iconView);
        titleArea.addView(titleArea2);

        mainView.addView(adView);
        mainView.addView(titleArea);
        mainView.addView(maskView);
        mainView.addView(adImageArea);


        nativeAdView.addView(mainView);

        // The button is a sibling of nativeAdView inside promoLayout, drawn on top of it, rather
        // than a child of the SDK view.
        promoLayout.addView(nativeAdView);
        promoLayout.addView(ctaView);
        nativeContainer.addView(promoLayout);


        // Attached to the activity's content each time. The removal at the top of this method and
        // in clearNative keeps only one container attached.
        AdController.getActivity().addContentView(nativeContainer, nativeParam);
    }

    @Override
    public void initNative() {
        super.initNative();

        nativeAdId = ConfigStore.getString("admobNativeId", "");
        if ("".equals(nativeAdId)) {
            Logger.logWarn("[InitNative]AdMob 原生没有配置cha.chg");
            this.setInitResult(AdStrategy.AdType.Native, false);
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(AdController.getActivity(), nativeAdId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The previous ad is destroyed before the new one is kept, so only one
                // UnifiedNativeAd is held at a time.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                Logger.logWarn(getPlatform().GetName() + " : onAdLoaded");
                onAdReady(AdType.Native, "admob");
                // Binds into whatever nativeAdView the latest buildNativeLayout created, so the
                // layout must be built before the ad returns, as showNative does.
                populateNativeAd(unifiedNativeAd, nativeAdView);
            }
        });

        // Native video starts muted, several images are requested, and the AdChoices badge goes to
        // the top right corner.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(true).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();

        builder.withNativeAdOptions(adOptions);

        nativeLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.logWarn(getPlatform().GetName()
                        + " Banner onNativeFailedToLoad : " + errorCode);
                onLoadFail(AdType.Native, "" + errorCode);
                reportLoadError(AdType.Native, "admob", errorCode);
            }
        }).build();

    }

    /**
     * Registers the current widgets with the SDK view, fills them from the ad's assets, attaches
     * the ad and then shows the container. Any exception leaves the container hidden.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        try {
            adView.setMediaView(mediaView);
            adView.setHeadlineView(headlineView);
            adView.setBodyView(bodyView);
            adView.setCallToActionView(ctaView);
            adView.setIconView(iconView);


            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());


            // A missing body or call to action is made INVISIBLE rather than GONE, so the layout
            // keeps its size.
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setTextColor(0xffffffff);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            // With no ad icon, the bundled icon set in buildNativeLayout stays in place.
            if (nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }


            // Called after all asset views are registered and filled, so the SDK sees the final
            // views.
            adView.setNativeAd(nativeAd);


            VideoController mVideoController = nativeAd.getVideoController();
            // The callback only defers to the default behaviour, so video end has no effect here.
            mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {

                    super.onVideoEnd();
                }
            });

            if (nativeContainer != null) {
                nativeContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void showNative(int position) {
        super.showNative(position);
        buildNativeLayout(com.tencent.ad.AdManager.adPosX, com.tencent.ad.AdManager.adPosY,
                com.tencent.ad.AdManager.adWidth, com.tencent.ad.AdManager.adHeight);
        nativeLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Detaches and drops the container, blanks the icon, destroys the current ad, then queues
     * MsgLoadNative so the next native ad starts loading in the background.
     */
    public void clearNative() {
        if (nativeContainer != null) {
            nativeContainer.removeAllViews();
            nativeContainer.setVisibility(View.GONE);
            if (nativeContainer.getParent() instanceof ViewGroup) {
                ((ViewGroup) nativeContainer.getParent()).removeView(nativeContainer);
            }
            nativeContainer = null;
        }
        if (iconView != null) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        getHandler2().sendEmptyMessage(MsgLoadNative);
    }

    @Override
    public void clearBannerShown() {
        super.clearBannerShown();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.admob;
    }

    @Override
    public boolean isSupported(AdType adType) {
        switch (adType) {
            case AD:
            case Video:
            case Banner:
            case Native:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean checkReady(AdType adType) {
        switch (adType) {
            case AD:
                return (!"".equals(interstitialAdId))
                        && !isLoadExhausted(adType)
                        && interstitialAd != null && interstitialLoaded;
            case Video:
                return (!"".equals(videoAdId)) && !isLoadExhausted(adType)
                        && rewardedVideoAd != null && videoLoaded;
            case Banner:
                return !"".equals(bannerAdId);
            case Native:
                return true;
            default:
                return false;
        }
    }

    /**
     * Message codes understood by the handler from getHandler2.
     */
    private static final int MsgLoadInterstitial = 1;
    private static final int MsgLoadVideo = 2;
    private static final int MsgLoadBanner = 3;
    private static final int MsgInit = 5;
    private static final int MsgLoadNative = 6;
    private static final int MsgInitVideo = 7;
    private static final int MsgInitInterstitial = 8;

    private Handler handler2 = null;

    /**
     * Creates the main-looper handler on first use. Overriding dispatchMessage runs the switch for
     * every message before the default dispatch, so the load methods always run on the main
     * thread.
     */
    private Handler getHandler2() {
        if (handler2 == null) {
            handler2 = new Handler(Looper.getMainLooper()) {
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MsgLoadInterstitial:
                            // The AD, Video and Banner load codes and MsgInit check the channel
                            // config before acting. MsgLoadNative, MsgInitVideo and
                            // MsgInitInterstitial act without that check.
                            if (AdManager.getInstance().isAdAvailable(ChannelType.admob, AdType.AD))
                                loadInterstitial();
                            break;
                        case MsgLoadVideo:
                            if (AdManager.getInstance().isAdAvailable(ChannelType.admob, AdType.Video))
                                loadVideo();
                            break;
                        case MsgLoadBanner:
                            if (AdManager.getInstance().isAdAvailable(ChannelType.admob, AdType.Banner))
                                loadBanner();
                            break;
                        case MsgInit:
                            if (AdManager.getInstance().isAdAvailable(ChannelType.admob, AdType.AD))
                                initAd();
                            break;
                        case MsgLoadNative:
                            loadNative();
                            break;
                        case MsgInitVideo:
                            initVideo();
                            break;
                        case MsgInitInterstitial:
                            initAd();
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return handler2;
    }

    /**
     * Sends a plain request through the loader built by initNative. Before initNative has run, the
     * call does nothing.
     */
    private void loadNative() {
        AdRequest adRequest = new AdRequest.Builder().build();

        if (nativeLoader != null) {
            nativeLoader.loadAd(adRequest);
        }
    }

    /**
     * Loads into the existing banner view with a plain request. The listener from createBannerView
     * places the view when the load succeeds.
     */
    private void loadBanner() {
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        if (bannerView != null) {
            bannerView.loadAd(adRequest);
        }
    }
}
