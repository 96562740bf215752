/*
 * Adapts the Facebook Audience Network SDK to the shared ad-platform base class for interstitial,
 * rewarded video and banner ads, using one lazily created instance. The constructor detects
 * whether a Facebook-family app is installed and how the app itself was installed, and the first
 * result gates interstitial and video support. Each init method reads its placement id from
 * ConfigStore, creates the SDK ad object, attaches a listener and starts a load. The SDK listeners
 * then pass ready, show, click, close and error events to the base class. Reloads, retries and
 * banner loading go through one main-looper Handler as delayed messages, and each reload message
 * re-checks availability before acting.
 */
package com.tencent.ads.facebook;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.Logger;
import com.tencent.ads.AdController;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.ChannelType;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.util.ConfigStore;
import com.tencent.util.RegionChecker;
import com.tencent.util.SdkHelper;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.ad.AdManager;

public class FacebookAds extends BaseAdPlatform {
    /**
     * Set when any of the three listed Facebook-family packages is installed; isSupported, initAd
     * and initVideo all refuse interstitial and video work while it is false.
     */
    public boolean facebookInstalled = false;
    /**
     * Ends true when the installer is the Play Store, when adOrientation isn't 1, or when debug
     * logging is on; a failed installer lookup leaves it false.
     */
    public boolean googlePlayInstall = false;
    /**
     * Empty until initAd reads a configured id. Once it holds a value, later initAd calls return
     * at once, so the interstitial is created only one time.
     */
    String interstitialPlacementId = "";
    private AdView bannerView;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private static FacebookAds instance = null;
    /**
     * Set by showAd and cleared by a background thread 2000 ms later; any showAd call made inside
     * that window is dropped.
     */
    private boolean interstitialCooldown = false;
    /**
     * Works the same way as interstitialCooldown, but for showVideo.
     */
    private boolean videoCooldown = false;
    private boolean initialized = false;
    private String videoPlacementId = "";

    /**
     * The first call runs the constructor, which reads AdController's activity, so the activity
     * should be set before this is first called. Later calls return the same object.
     */
    public static FacebookAds getHandler() {
        if (instance == null) {
            instance = new FacebookAds();
        }
        return instance;
    }

    private FacebookAds() {
        // SDK initialization is skipped when there is no activity yet.
        if (AdController.getActivity() != null)
            AudienceNetworkAds.initialize(AdController.getActivity().getApplication());
        if (SdkHelper.isPackageInstalled(AdController.getActivity(), "com.facebook.katana")
                || SdkHelper.isPackageInstalled(AdController.getActivity(), "com.instagram.android")
                || SdkHelper.isPackageInstalled(AdController.getActivity(), "com.facebook.orca")) {
            facebookInstalled = true;
        }
        FacebookStats.logInstallFacebook(facebookInstalled);
        // With adOrientation 1 the real installer package is looked up, and only
        // "com.android.vending" (the Play Store installer) counts. Any other orientation is
        // treated as a Play install without checking.
        if (AdManager.adOrientation == 1) {
            try {
                String installer = AdController.getActivity().getPackageManager().getInstallerPackageName(AdController.getActivity().getPackageName());
                if (installer != null && installer.equals("com.android.vending")) {
                    Logger.logWarn("google play");
                    googlePlayInstall = true;
                } else {
                    Logger.logWarn("not google play");
                    googlePlayInstall = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            googlePlayInstall = true;
        }
        // Debug builds force the flag to true, whatever the install source.
        if (Logger.debugEnabled) {
            googlePlayInstall = true;
        }
    }



    @Override
    public void initVideo() {
        // With no Facebook app present, the video init is reported as failed and no ad object is
        // created.
        super.initVideo();

        try {
            if (!facebookInstalled) {
                Logger.logWarn("[InitVideo]Facebook 没有安装客户端或不是从谷歌下载的");
                setInitResult(AdType.Video, false);
                return;
            }

            // The placement id also guards against running init twice. A set id makes repeat calls
            // return without loading. An empty config value leaves the id empty, so the next call
            // reads the config again.
            if ("".equals(videoPlacementId)) {
                videoPlacementId = ConfigStore.getString("fbVideoId", "");
                Logger.logWarn("Facebook 开始初始化:" + videoPlacementId);
            }else{
                return;
            }

            if ("".equals(videoPlacementId)) {
                Logger.logWarn("[InitVideo]Facebook 插屏没有配置cha.chg");
                setInitResult(AdType.Video, false);
            } else {
                // In the China region a load failure goes to the base class first, and control
                // then falls through to the same create-and-load steps.
                if (RegionChecker.getInstance().isChina()) {
                    Logger.logDebug( "中国地区，直接返回成功，" + " 开始下一家广告初始化");
                    onLoadFail(AdType.Video, "中国地区，直接返回成功，" + " 开始下一家广告初始化");
                }
                // The listener is attached before loadAd so the result of this first load reaches
                // rewardedVideoListener.
                rewardedVideoAd = new RewardedVideoAd(AdController.getActivity(), videoPlacementId);
                rewardedVideoAd.setAdListener(rewardedVideoListener);
                rewardedVideoAd.loadAd();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) { }
    }

    /**
     * Maps rewarded-video SDK callbacks onto base-class events. Completion and close share the
     * rewardEarned flag to decide whether the user gets the reward.
     */
    RewardedVideoAdListener rewardedVideoListener = new RewardedVideoAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                Logger.logWarn("onError:" + adError.getErrorMessage());
                // No-fill errors go to onInitError and all other codes to onLoadFail. Both kinds
                // are then reported with the numeric SDK code.
                if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    onInitError(AdType.Video);
                } else {
                    onLoadFail(AdType.Video, "" + adError.getErrorCode());
                }
                reportLoadError(AdType.Video, "facebook", adError.getErrorCode());
                // Retries through msg_video_reload after 60 s while fewer than 3 loads have been
                // counted. For example, loadCount 2 schedules a retry and loadCount 3 stops
                // retrying.
                if(getState(AdType.Video).loadCount < 3){
                    getHandler4().sendEmptyMessageDelayed( msg_video_reload, 60*1000);
                }
                // Error code 2001 also fires AdManager.onAdCallback with 0 and the current video
                // position.
                if (adError.getErrorCode() == 2001) {
                    AdManager.onAdCallback(0, videoPosition);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.logWarn( "onAdLoaded:" + ad.getPlacementId());
            onAdReady( AdType.Video, "facebook");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.logWarn("onAdClicked:" + ad.getPlacementId());
            reportAdClickEvent(AdType.Video, "facebook");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.logWarn("onInterstitialDisplayed:" + ad.getPlacementId());
            onAdStarted(AdType.Video);
            reportAdShowEvent(AdType.Video, "facebook");
        }

        @Override
        public void onRewardedVideoCompleted() {
            // Only records completion; the close callback acts on it.
            rewardEarned = true;
        }

        @Override
        public void onRewardedVideoClosed() {
            // The close branch chooses shown or skipped from rewardEarned, then resets it so the
            // next video starts unrewarded. Three seconds later msg_video_double_confirm reloads
            // through reloadVideo(true), which skips the scheduler check.
            onAdCompleted(AdType.Video);

            if (rewardEarned) {
                dismissPromo(AdType.Video, "facebook");
                onAdShown(AdType.Video);
            } else {
                onAdSkipped( AdType.Video);
            }
            rewardEarned = false;
            getHandler4().sendEmptyMessageDelayed( msg_video_double_confirm, 3000);
        }
    };



    /**
     * True only between onRewardedVideoCompleted and the following onRewardedVideoClosed.
     */
    private boolean rewardEarned = false;


    @Override
    public void initAd() {
        super.initAd();

        try {
            if (!facebookInstalled) {
                Logger.logWarn("[InitAd]Facebook 没有安装客户端或不是从谷歌下载的");
                setInitResult(AdType.AD, false);
                return;
            }

            if ("".equals(interstitialPlacementId)) {
                interstitialPlacementId = ConfigStore.getString("fbPlacementId", "");
                Logger.logWarn("Facebook 开始初始化:" + interstitialPlacementId);
            } else {
                return;
            }

            if ("".equals(interstitialPlacementId)) {
                Logger.logWarn("[InitAd]Facebook 插屏没有配置cha.chg");
                setInitResult(AdType.AD, false);
            } else {
                if (RegionChecker.getInstance().isChina()) {
                    Logger.logDebug( "中国地区，直接返回成功，" + " 开始下一家广告初始化");
                    onLoadFail(AdType.AD, "中国地区，直接返回成功，" + " 开始下一家广告初始化");
                    }
                interstitialAd = new InterstitialAd(AdController.getActivity(), interstitialPlacementId);
                interstitialAd.setAdListener(interstitialListener);
                interstitialAd.loadAd();
                }
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
        }
    }




    @Override
    public void initBanner() {
        super.initBanner();

        if ("".equals(bannerPlacementId)) {
            bannerPlacementId = ConfigStore.getString("facebookBanner", "");

            Logger.logWarn("Facebook 横幅开始初始化 :" + bannerPlacementId);

            if ("".equals(bannerPlacementId)) {
                Logger.logWarn("[InitBanner]Facebook 插屏没有配置cha.chg");
                setInitResult(AdType.Banner, false);
                return;
            }
        }
    }

    @Override
    public void showAd(int position) {
        // The cooldown is set before the show attempt, so even a call that shows nothing blocks
        // repeats for 2 s.
        super.showAd(position);

        if(interstitialCooldown){
            return;
        }

        interstitialCooldown = true;

        new Thread(){
            @Override
            public void run() {
                try{
                    Thread.sleep(2000);
                    interstitialCooldown = false;
                }catch (Exception e){
                    Logger.logException(e);
                }
            }
        }.start();

        Logger.logDebug("" + interstitialAllowed);
        try {
            // Shows only when no interstitial is already on screen and one has loaded. Otherwise
            // nothing happens and no callback is sent.
            if (interstitialAllowed && interstitialAd != null && interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void showVideo(int position) {
        super.showVideo(position);

        if (videoCooldown) {
            AdController.hideLoading(ChannelType.facebook, AdType.Video);
            return;
        }

        videoCooldown = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    videoCooldown = false;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }.start();

        if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
            try {
                rewardedVideoAd.show();
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else {
            AdController.hideLoading(ChannelType.facebook, AdType.Video);
        }
    }

    @Override
    public void showBanner(int position) {
        // Stores the position globally, because the banner listener reads AdManager.bannerPosition
        // later for gravity and for the error path.
        super.showBanner(position);
        AdManager.bannerPosition = position;
        createBannerAd();
        // Loading is deferred by 10 ms through the handler, which loads only if the channel is
        // still available. The view is added to the overlay only in onAdLoaded.
        getHandler4().sendEmptyMessageDelayed( msg_ad_banner_show, 10);
    }

    @Override
    public void clearBannerShown() {
        super.clearBannerShown();

        if(bannerView != null){
            bannerView.destroy();
            bannerView = null;
        }
    }

    private void createBannerAd() {
        // An existing bannerView is reused as is, so repeated showBanner calls just load it again.
        try {
            if (bannerView == null) {
                bannerView = new AdView(AdController.getActivity(), bannerPlacementId, AdSize.BANNER_HEIGHT_50);

                bannerView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        try {
                            Logger.logWarn(getPlatform().GetName() + " Banner onError : " + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                            onLoadFail(AdType.Banner, adError.getErrorMessage());
                            reportLoadError(AdType.Banner, "facebook", adError.getErrorCode());

                            // If a banner was marked as showing when the error arrives,
                            // AdManager.showAd is called at the stored banner position and the
                            // showing flag is cleared.
                            if (AdController.bannerShowing) {
                                AdManager.showAd(AdManager.bannerPosition);
                                AdController.bannerShowing = false;
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        Logger.logWarn(getPlatform().GetName() + " Banner onAdLoaded : " + ad.getPlacementId());

                        onAdReady(AdType.Banner, "facebook");
                        reportAdShowEvent(AdType.Banner, "facebook");
                        onAdShown(AdType.Banner);

                        // A fixed 320x50 dp box converted to pixels. At density 2.0 the size is
                        // 640x100 px, and at 1.5 it is 480x75.
                        float density = AdController.getActivity().getResources().getDisplayMetrics().density;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (320 * density), (int) (50 * density));
                        params.gravity = toGravity(AdManager.bannerPosition);

                        // The view is added on every onAdLoaded; a view kept from an earlier
                        // load is taken off first, so a banner shown again is placed once.
                        BaseAdPlatform.getOverlay().removeView(bannerView);
                        BaseAdPlatform.getOverlay().addView(bannerView, params);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        reportAdClickEvent(AdType.Banner, "facebook");
                        Logger.logWarn(getPlatform().GetName() + " Banner onAdClicked : " + ad.getPlacementId());
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        Logger.logWarn(getPlatform().GetName() + " Banner onLoggingImpression : " + ad.getPlacementId());
                    }
                });
            }

        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.facebook;
    }

    @Override
    public boolean isSupported(AdType adType) {
        boolean result = false;
        switch(adType){
            case AD:
                result = facebookInstalled;
                break;
            case Banner:
                result = true;
                break;
            case Video:
                result = facebookInstalled;
                break;
        }
        return result;
    }

    @Override
    public boolean checkReady(AdType adType) {
        boolean readyResult = false;
        switch(adType){
            case AD:
                // For the interstitial, no other interstitial may be on screen and the base
                // class's load limit must not be exhausted.
                if ( interstitialAllowed && !"".equals(interstitialPlacementId) && !isLoadExhausted(adType) && interstitialAd != null && interstitialAd.isAdLoaded()) {
                    // A loaded but invalidated interstitial triggers an immediate reload message
                    // and is reported as not ready.
                    if (interstitialAd.isAdInvalidated()) {
                        getHandler4().sendEmptyMessage( msg_ad_double_confirm);
                        return false;
                    }
                    readyResult = true;
                }
                break;
            case Banner:
                // A banner counts as ready whenever its placement id is configured, whether or not
                // it has loaded.
                readyResult = "".equals(bannerPlacementId) ? false : true;
                break;
            case Video:
                if (!"".equals(videoPlacementId)  && !isLoadExhausted(adType) && rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()) {
                    readyResult = true;
                }
                break;
        }
        return readyResult;
    }

    /**
     * False from onInterstitialDisplayed until onInterstitialDismissed. This blocks showAd and
     * makes checkReady return false while an interstitial is on screen.
     */
    private boolean interstitialAllowed = true;

    InterstitialAdListener interstitialListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            interstitialAllowed = false;
            Logger.logWarn("onInterstitialDisplayed:" + ad.getPlacementId());
            onAdStarted( AdType.AD);
            reportAdShowEvent( AdType.AD, "facebook");
        }
        @Override
        public void onInterstitialDismissed(Ad ad) {
            Logger.logWarn("onInterstitialDismissed:" + ad.getPlacementId());
            interstitialAllowed = true;
            onAdShown(AdType.AD);
            onAdCompleted(AdType.AD);
            // Reloads the interstitial 3 s after dismissal through the handler's availability
            // check.
            getHandler4().sendEmptyMessageDelayed( msg_ad_double_confirm, 3000);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                Logger.logWarn("onError:" + ad.getPlacementId() + " , " + adError.getErrorCode() + " , " + adError.getErrorMessage());
                if (AdError.NO_FILL.getErrorCode() == adError.getErrorCode()) {
                    onInitError(AdType.AD);
                } else {
                    onLoadFail(AdType.AD, "" + adError.getErrorCode());
                }
                reportLoadError(AdType.AD, "facebook", adError.getErrorCode());
                // Retries after 60 s while loadCount is below 3, using the same message as a
                // normal reload.
                if(getState(AdType.AD).loadCount < 3){
                    getHandler4().sendEmptyMessageDelayed( msg_ad_double_confirm, 60*1000);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.logWarn("onAdLoaded:" + ad.getPlacementId());
            onAdReady(AdType.AD, "facebook");
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.logWarn("onAdClicked:" + ad.getPlacementId());
            reportAdClickEvent(AdType.AD, "facebook");
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.logWarn("onLoggingImpression:" + ad.getPlacementId());
        }
    };

    private String bannerPlacementId = "";

    private void reloadInterstitial(){
        // Loads at once only when the scheduler lists no AD channels. Otherwise it checks again in
        // 10 s. If the lookup throws, the catch block loads anyway.
        try {
            if (AdScheduler.channelsByType.get(AdType.AD).size() == 0) {
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            } else {
                getHandler4().sendEmptyMessageDelayed( msg_ad_double_confirm, 10*1000);
            }
        } catch (Exception e) {
            Logger.logException(e);
            if (interstitialAd != null) {
                interstitialAd.loadAd();
            }
        } catch (Error e) {
        }
    }

    /**
     * Set comeBackFromFullscreen to true to load at once, as after a video closes. With false it
     * waits on the same scheduler check as reloadInterstitial and retries every 10 s.
     */
    private void reloadVideo(boolean comeBackFromFullscreen){
        try {
            if(comeBackFromFullscreen){
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.loadAd();
                }
            }else{
                if (AdScheduler.channelsByType.get(AdType.Video).size() == 0) {
                    if (rewardedVideoAd != null) {
                        rewardedVideoAd.loadAd();
                    }
                } else {
                    getHandler4().sendEmptyMessageDelayed( msg_video_reload, 10*1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (rewardedVideoAd != null) {
                rewardedVideoAd.loadAd();
            }
        } catch (Error e) {
        }
    }

    /**
     * Relies on createBannerAd having built bannerView. If bannerView is null, the resulting
     * exception is caught and logged.
     */
    private void loadBannerAd() {
        try {
            bannerView.loadAd();
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {
        }
    }

    /**
     * Message codes for getHandler4. The init codes call initAd and initVideo directly; the others
     * pass through an availability check first.
     */
    public static final int msg_ad_double_confirm = 1;
    public static final int msg_ad_banner_show = 2;
    public static final int msg_video_double_confirm = 4;
    public static final int msg_video_reload = 6;
    public static final int msg_video_init = 7;
    public static final int msg_ad_init = 8;

    private Handler handler4 = null;
    /**
     * Created on first use and bound to the main looper, so reloads, banner loads and inits all
     * run on the UI thread no matter which thread scheduled them.
     */
    private Handler getHandler4(){
        if(handler4==null){
            handler4 = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    switch(msg.what){
                        case msg_ad_double_confirm: {
                            // Each reload case first asks com.tencent.ads.util.AdManager whether
                            // the facebook channel is available for that ad type. If it isn't, the
                            // message is dropped without being rescheduled.
                            if(com.tencent.ads.util.AdManager.getInstance().isAdAvailable(ChannelType.facebook,AdType.AD)) {
                                reloadInterstitial();
                            }
                            break;
                        }
                        case msg_ad_banner_show:{
                            if(com.tencent.ads.util.AdManager.getInstance().isAdAvailable(ChannelType.facebook,AdType.Banner)){
                                loadBannerAd();
                            }
                            break;
                        }
                        case msg_video_double_confirm: {
                            if(com.tencent.ads.util.AdManager.getInstance().isAdAvailable(ChannelType.facebook,AdType.Video)) {
                                reloadVideo(true);
                            }
                            break;
                        }
                        case msg_video_reload: {
                            if(com.tencent.ads.util.AdManager.getInstance().isAdAvailable(ChannelType.facebook,AdType.Video)) {
                                reloadVideo(false);
                            }
                            break;
                        }
                        case msg_video_init: {
                            initVideo();
                            break;
                        }
                        case msg_ad_init: {
                            initAd();
                            break;
                        }
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return handler4;
    }
}
