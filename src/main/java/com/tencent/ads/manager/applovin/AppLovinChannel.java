/*
 * Wraps the AppLovin SDK as one lazily created platform instance for interstitial, banner and
 * rewarded video ads. The init methods create the SDK objects once, then post numbered messages to
 * a main-looper Handler that performs the loads: 1 interstitial, 2 video preload, 3 banner reload,
 * 4 banner creation. SDK listeners feed results back through the base-class callbacks (onAdReady,
 * onLoadFail, onAdStarted, onAdShown, onAdCompleted) and queue the next load after each ad is
 * hidden.
 */
package com.tencent.ads.manager.applovin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.util.ConfigStore;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ad.model.AdStrategy.AdType;

import java.util.Map;

public class AppLovinChannel extends BaseAdPlatform {
    /**
     * Created on the first getHandler call and reused after that.
     */
    private static AppLovinChannel instance = null;

    /**
     * Set by the interstitial load callback and passed to showAndRender, so showAd displays the
     * most recently received ad.
     */
    private AppLovinAd loadedAd;
    private Handler handler3;

    /**
     * Makes initializeSdk run only on the first initSdk call, whichever init method comes first.
     */
    private boolean initialized;

    AppLovinInterstitialAdDialog interstitialDialog;
    AppLovinIncentivizedInterstitial incentivizedAd;

    AppLovinAdView bannerView;

    /**
     * Only ever assigned AD in this class, so the interstitial callbacks always report the AD
     * type.
     */
    private AdType currentType=AdType.AD;

    private AppLovinChannel() {
        handler3 = null;
        initialized = false;
    }

    private Handler getHandler3(){
        if(handler3!=null) return handler3;
        // Bound to the main looper, so loads and banner view creation run on the UI thread
        // whatever thread posted the message. Codes other than 1 to 4 reach only the default
        // dispatch.
        handler3 = new Handler(Looper.getMainLooper()){
            @Override
            public void dispatchMessage(Message msg) {
                switch(msg.what) {
                    case 1:
                        loadInterstitial();
                        break;
                    case 2:
                        preloadVideo();
                        break;
                    case 3:
                        reloadBanner();
                        break;
                    case 4:
                        createBanner();
                        break;
                }
                super.dispatchMessage(msg);
            }
        };
        return handler3;
    }

    @Override
    public ChannelType getPlatform(){
        return ChannelType.applovin;
    }

    @Override
    public boolean checkReady(AdType type) {
        switch (type){
            case AD:
                // AD needs the base-class exhaustion check to pass and the dialog to report a
                // displayable ad. Banner needs only the exhaustion check, and Video needs the
                // incentivized ad ready. Other types fall through to false.
                return !isLoadExhausted(type)&&interstitialDialog!=null&&interstitialDialog.isAdReadyToDisplay();
            case Banner:
                return !isLoadExhausted(type);
            case Video:
                return !isLoadExhausted(type)&&incentivizedAd!=null&&incentivizedAd.isAdReadyToDisplay();
        }

        return false;
    }

    @Override
    public boolean isSupported(AdType type){
        // Native and any other type are unsupported, matching the types checkReady can report
        // ready.
        switch (type) {
            case AD:
            case Banner:
            case Video:
                return true;
        }
        return false;
    }

    public static AppLovinChannel getHandler(){
        if(instance==null)
            instance=new AppLovinChannel();
        return instance;
    }


    private void initSdk()
    {
        if(initialized) return;
        initialized = true;
        AppLovinSdk.initializeSdk(AdController.getActivity());
    }

    @Override
    public void initAd() {
        super.initAd();
        initSdk();
        // Only the first call creates the dialog, attaches listeners and queues the first load.
        // Later calls only run the base initAd and initSdk.
        if(interstitialDialog==null)
        {
            interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance( AdController.getActivity() ), AdController.getActivity());
            getHandler3().sendEmptyMessage(1);
            interstitialDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // onAdStarted fires on display, and onAdShown/onAdCompleted fire on hide. The
                    // order of these callbacks must be kept as written.
                    onAdStarted(currentType);
                    reportAdShowEvent(currentType, ChannelType.applovin.GetName());
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Queues the next interstitial load before reporting shown and completed, so a
                    // new ad is requested after every hide.
                    getHandler3().sendEmptyMessage(1);
                    onAdShown(currentType);
                    onAdCompleted(currentType);
                }
            });
            interstitialDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    reportAdClickEvent(currentType, ChannelType.applovin.GetName());
                }
            });
            interstitialDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                }

                @Override
                public void videoPlaybackEnded(AppLovinAd appLovinAd, double perc, boolean fullyWatched) {
                }
            });
        }
    }

    private void loadInterstitial(){
        // On success the ad is stored and reported ready. On failure the numeric error code is
        // passed to onLoadFail as text.
        AppLovinSdk.getInstance(AdController.getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                loadedAd=appLovinAd;
                onAdReady(currentType, ChannelType.applovin.GetName());
            }

            @Override
            public void failedToReceiveAd(int error) {
                onLoadFail(currentType, "" + error);
            }
        });
    }

    @Override
    public void showAd(int position) {
        super.showAd(position);
        currentType= AdType.AD;
        // Without a ready dialog this returns silently, reporting no failure, unlike showVideo.
        if(interstitialDialog==null||!interstitialDialog.isAdReadyToDisplay()) return;
        interstitialDialog.showAndRender(loadedAd);
    }


    @Override
    public void showBanner(int position) {
        super.showBanner(position);
        if(bannerView==null) initBanner();
        // Message 3 waits 10 ms, while message 4 from initBanner is sent without delay. On the
        // same looper the view is therefore created before reloadBanner looks for it.
        getHandler3().sendEmptyMessageDelayed(3, 10);
    }

    @Override
    public void initBanner() {
        super.initBanner();
        initSdk();
        // Guards against creating a second banner view, also while message 4 is still queued;
        // clearBannerShown resets the field to null.
        if(bannerView!=null||getHandler3().hasMessages(4)) return;
        // Banner creation is deferred to the main looper because it builds and attaches a view.
        getHandler3().sendEmptyMessage(4);
    }

    private void createBanner(){
        bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, AdController.getActivity());
        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                // The view is already attached to the overlay, so receiving an ad is reported as
                // both ready and shown.
                onAdReady(AdType.Banner, getPlatform().GetName());
                onAdShown(AdType.Banner);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                onLoadFail(AdType.Banner, errorCode+"");
            }
        });
        bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {

            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.logWarn( getPlatform().GetName() + "Banner onAdClosed" );
            }
        });
        bannerView.setAdClickListener(new AppLovinAdClickListener() {
            @Override
            public void adClicked(AppLovinAd appLovinAd) {
                // A click reports a show event as well as the click, since this view's adDisplayed
                // callback reports nothing.
                reportAdShowEvent(AdType.Banner, getPlatform().GetName());
                reportAdClickEvent(AdType.Banner, getPlatform().GetName());
            }
        });
        bannerView.loadNextAd();

        DisplayMetrics metrics = AdController.getActivity().getResources().getDisplayMetrics();
        // The 320x50 banner size is scaled by screen density: density 2.0 gives 640x100 pixels.
        int width = (int)(metrics.density*320);
        int height = (int)(metrics.density*50);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // The stored bannerPos, default "9", is parsed as an integer and mapped through toGravity.
        // A non-numeric stored value makes parseInt throw.
        params.gravity = toGravity(Integer.parseInt(ConfigStore.getString("bannerPos", "9")));
        getOverlay().addView(bannerView, params);
    }

    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        // When no video is ready, the loading indicator is hidden, a load failure is reported, and
        // message 2 is queued to preload again after 10 ms.
        if(incentivizedAd==null||!incentivizedAd.isAdReadyToDisplay()){
            Logger.logWarn("applovin视频还没有加载成功");
            AdController.hideLoading(ChannelType.applovin, AdType.Video);
            onLoadFail(AdType.Video, "");
            getHandler3().sendEmptyMessageDelayed(2, 10);
            return;
        }
        // Only over-quota and failed validation report onInitError. The other reward outcomes are
        // just logged.
        incentivizedAd.show(AdController.getActivity(), new AppLovinAdRewardListener() {
            @Override
            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                Logger.logDebug("userRewardVerified");
            }

            @Override
            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                Logger.logDebug("userOverQuota");
                onInitError(AdType.Video);
            }

            @Override
            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                Logger.logDebug("userRewardRejected");
            }

            @Override
            public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                Logger.logDebug("validationRequestFailed");
                onInitError(AdType.Video);
            }

            @Override
            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                Logger.logDebug("userDeclinedToViewAd");
            }
        }, null, new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) {
                Logger.logDebug("adDisplayed");
                onAdStarted(AdType.Video);
                reportAdShowEvent(AdType.Video, getPlatform().GetName());
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                Logger.logDebug("adHidden");
                onAdCompleted(AdType.Video);
                // Queues the next preload when the video closes, between reporting completed and
                // shown.
                getHandler3().sendEmptyMessage(2);

                onAdShown(AdType.Video);
                dismissPromo(AdType.Video, getPlatform().GetName());
            }
        });
    }

    @Override
    public void initVideo() {
        super.initVideo();
        initSdk();
        // Later calls return here, so only the first call creates the rewarded ad and queues its
        // first preload.
        if(incentivizedAd!=null) return;
        incentivizedAd = AppLovinIncentivizedInterstitial.create(AdController.getActivity());
        getHandler3().sendEmptyMessage(2);
    }

    private void reloadBanner() {
        // Does nothing when no banner view exists, such as after clearBannerShown.
        if(bannerView!=null) {bannerView.loadNextAd();}
    }

    @Override
    public void clearBannerShown() {
        super.clearBannerShown();
        if(bannerView!=null) {
            // Destroys the view and drops the reference, so the next initBanner or showBanner
            // builds a new one.
            bannerView.destroy();
            bannerView=null;
        }
    }

    private void preloadVideo() {
        // Uses the rewarded ad created in initVideo. Success reports the video as ready.
        incentivizedAd.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {
                Logger.logWarn("adReceived");
                onAdReady(AdType.Video, getPlatform().GetName());
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                // 失败次数少于3次时一分钟后重新预加载
                // Reads loadCount before onLoadFail runs. Example: counts 0, 1 and 2 schedule
                // retries, so at most three are made in this path.
                if(getState(AdType.Video).loadCount<3)
                {
                    getHandler3().sendEmptyMessageDelayed(2, 1*60*1000);
                }
                // The failure is reported each time, whether or not a retry was scheduled above.
                onLoadFail(AdType.Video, "" + errorCode);
            }
        });
    }

}
