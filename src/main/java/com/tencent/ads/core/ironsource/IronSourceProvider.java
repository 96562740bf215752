/*
 * Connects the IronSource SDK to the app's ad platform base class for interstitials (AD) and
 * rewarded videos (Video). Each init method first asks AdManager whether the ironsource channel is
 * enabled for its type, reads the app key from ConfigStore into a field both methods share,
 * initializes the SDK for that ad unit, and registers a listener that turns SDK callbacks into
 * base-class lifecycle calls and show or click reports. Interstitial reloads go through one
 * main-looper Handler: message 1 reloads and message 3 runs initAd again. The show and checkReady
 * methods only query and drive the SDK, and getHandler hands out one lazily created instance.
 */
package com.tencent.ads.core.ironsource;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.tencent.ads.util.AdManager;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.util.ConfigStore;

public class IronSourceProvider extends BaseAdPlatform {
    /**
     * The one shared instance, created by the first getHandler call.
     */
    private static IronSourceProvider instance = null;
    /**
     * Read at most once from config and shared by initVideo and initAd; checkReady treats an empty
     * key as not ready.
     */
    private String appKey = "";
    /**
     * Created by the first getLoadHandler call and reused, so every delayed reload lands in the
     * same main-looper queue.
     */
    private Handler loadHandler = null;

    /**
     * When the channel is disabled for Video, or no key is configured, records a failed Video init
     * and returns before any SDK call; otherwise it initializes the rewarded video unit and
     * installs its listener.
     */
    @Override
    public void initVideo() {
        super.initVideo();
        try {
            boolean platformResult =
                    AdManager.getInstance().isAdAvailable(ChannelType.ironsource,
                            AdType.Video);
            if (platformResult == false) {
                Logger.logWarn("IronSourceVideo根据配置，无需初始化");
                setInitResult(AdType.Video, false);
                return;
            }
            //获取ID
            if ("".equals(appKey)) {
                // Only read while still empty, so a key already loaded by initAd is reused here.
                appKey = ConfigStore.getString("ironsource", "");
            }

            // Still empty means the config has no "ironsource" value, since "" is the default
            // passed to getString.
            if ("".equals(appKey)) {
                Logger.logWarn("[InitAd]IronSource 视频没有配置cha.chg");
                setInitResult(AdType.Video, false);
                return;
            }

            IronSource.init(AdController.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            // The listener is only installed once init has succeeded, so every callback below
            // assumes a configured key.
            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                /**
                 * Invoked when the RewardedVideo ad view is opened.
                 */
                public void onRewardedVideoAdOpened() {
                    Log.i("Logger", "onRewardedVideoAdOpened");
                    // Opening the video counts as the start of the ad and is reported as a Video
                    // show.
                    onAdStarted(AdStrategy.AdType.Video);
                    reportAdShowEvent(AdStrategy.AdType.Video, "ironsource");
                }

                /*
                 * Invoked when the RewardedVideo ad view is about to be closed.
                 */
                public void onRewardedVideoAdClosed() {
                    Log.i("Logger", "onRewardedVideoAdClosed");

                    // Closing the video marks the ad as completed for the base class.
                    onAdCompleted(AdStrategy.AdType.Video);
                }

                /**
                 * Invoked when there is a change in the ad availability status.
                 */
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    Log.i("Logger", "onRewardedVideoAvailabilityChanged" + available);
                }

                /**
                 * Invoked when the video ad starts playing.
                 */
                @Override
                public void onRewardedVideoAdStarted() {
                    Log.i("Logger", "onRewardedVideoAdStarted");
                    onAdStarted(AdStrategy.AdType.Video);
                    reportAdShowEvent(AdStrategy.AdType.AD, "ironsource");
                }

                /**
                 * Invoked when the video ad finishes playing.
                 */
                @Override
                public void onRewardedVideoAdEnded() {
                    Log.i("Logger", "onRewardedVideoAdEnded");
                }

                /**
                 * Invoked when the user completed the video and should be rewarded.
                 */
                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    Log.i("Logger", "onRewardedVideoAdRewarded");
                    // The rewarded callback, not the close, is where the video is marked as shown
                    // and the promo is dismissed.
                    onAdShown(AdStrategy.AdType.Video);
                    dismissPromo(AdType.Video, "ironsource");

                }

                /**
                 * Invoked when showing a rewarded video has failed.
                 */
                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError error) {
                    Log.i("Logger", "onRewardedVideoAdShowFailed");
                }

                /**
                 * Invoked when the end user clicked on the RewardedVideo ad
                 */
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    Log.i("Logger", "onRewardedVideoAdClicked");
                    // Clicks are reported under the Video type for the ironsource channel.
                    reportAdClickEvent(AdType.Video, "ironsource");
                }
            });
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {

        }
    }

    /**
     * Private, so the only way to get an instance is getHandler.
     */
    private IronSourceProvider() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static IronSourceProvider getHandler() {
        if (instance == null) {
            instance = new IronSourceProvider();
        }
        return instance;
    }


    /**
     * Mirrors initVideo for interstitials, except for the disabled case, which records no failed
     * init and instead sends a delayed ready signal; on success it installs the listener and
     * starts the first load.
     */
    @Override
    public void initAd() {
        super.initAd();
        try {
            boolean platformResult =
                    AdManager.getInstance().isAdAvailable(ChannelType.ironsource, AdType.AD);
            if (platformResult == false) {
                Logger.logWarn("IronSourceAD根据配置，无需初始化");
                // A new thread is started from the UI thread, so the 20 second wait blocks neither
                // the caller nor the UI thread.
                AdController.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // 20 * 1000 = 20000 ms; if the sleep throws, the exception is
                                    // logged and onAdReady is never called.
                                    Thread.sleep(20 * 1000);
                                    onAdReady(AdType.AD, "ironsource");
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }
                        }.start();
                    }
                });
                return;
            }
            //获取ID
            if ("".equals(appKey)) {
                // Same shared key as initVideo: read only while it is still empty.
                appKey = ConfigStore.getString("ironsource", "");
            }

            if ("".equals(appKey)) {
                Logger.logWarn("[InitAd]IronSource 插屏没有配置cha.chg");
                // With no key the AD init is recorded as failed and no SDK call is made.
                setInitResult(AdType.AD, false);
                return;
            }

            IronSource.init(AdController.getActivity(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.setInterstitialListener(new InterstitialListener() {
                /**
                 * Invoked when Interstitial Ad is ready to be shown after load function was called.
                 */
                public void onInterstitialAdReady() {
                    Log.i("Logger", "onInterstitialAdReady");
                    // The SDK reports a loaded interstitial, which is passed on as ready for the
                    // ironsource channel.
                    onAdReady(AdType.AD, "ironsource");
                }

                /**
                 * Invoked when there is no Interstitial Ad available after calling load function.
                 */
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    Log.i("Logger", "onInterstitialAdLoadFailed");
                    // The failure is recorded first, then loadCount is read: below 3 a reload is
                    // queued 60 s later as message 1, and at exactly 2 AdScheduler.onInit is also
                    // called. For loadCount 0, 1 or 2 a retry is queued (2 also re-inits the
                    // scheduler); from 3 on no retry is queued.
                    onLoadFail(AdType.AD,error+"");
                    AdState state = getState(AdType.AD);
                    if(state.loadCount<3){
                        getLoadHandler().sendEmptyMessageDelayed(1, 60 * 1000);
                    }
                    if(state.loadCount==2){
                        AdScheduler.onInit();
                    }

                }

                /**
                 * Invoked when the Interstitial Ad Unit is opened
                 */
                public void onInterstitialAdOpened() {
                    Log.i("Logger", "onInterstitialAdOpened");
                    onAdStarted(AdType.AD);
                    // Opening the interstitial marks it started and reports an AD show.
                    reportAdShowEvent(AdType.AD, "ironsource");
                }

                /*
                 * Invoked when the Interstitial Ad Unit is closed
                 */
                public void onInterstitialAdClosed() {
                    Log.i("Logger", "onInterstitialAdClosed");
                    // Message 1 is queued at once, so the next interstitial starts loading before
                    // the closed ad is marked shown and completed.
                    getLoadHandler().sendEmptyMessage(1);
                    onAdShown(AdType.AD);
                    onAdCompleted(AdType.AD);
                }

                /**
                 * Invoked when the Interstitial was shown successfully.
                 */
                @Override
                public void onInterstitialAdShowSucceeded() {
                    Log.i("Logger", "onInterstitialAdShowSucceeded");
                }

                /**
                 * Invoked when the ad fails to show.
                 */
                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    Log.i("Logger", "onInterstitialAdShowFailed");
                    // A show failure takes the same path as a load failure, with the same
                    // loadCount rules for retries and the onInit call.
                    onLoadFail(AdType.AD,error+"");
                    AdState state = getState(AdType.AD);
                    if(state.loadCount<3){
                        getLoadHandler().sendEmptyMessageDelayed(1, 60 * 1000);
                    }
                    if(state.loadCount==2){
                        AdScheduler.onInit();
                    }
                }

                /**
                 * Invoked when end user clicked on the interstitial ad
                 */
                @Override
                public void onInterstitialAdClicked() {
                    Log.i("Logger", "onInterstitialAdClicked");
                    // Clicks are reported under the AD type.
                    reportAdClickEvent(AdType.AD, "ironsource");
                }
            });

            // The first load starts only after the listener is set, so its ready or failed
            // callback always has a listener.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            Logger.logException(e);
        } catch (Error e) {

        }
    }

    /**
     * Loads only when AdScheduler has no queued AD channels; otherwise it asks again 10 s later
     * through message 1, which checks isAdAvailable again first. For example, with two AD channels
     * still queued it keeps checking every 10 s until the list is empty. If the check throws, for
     * example because get returns null, the exception is logged and the load goes ahead anyway.
     */
    private void reloadInterstitial() {
        try {
            if(AdScheduler.channelsByType.get(AdType.AD).size()==0) {
                if(appKey!=null)
                IronSource.loadInterstitial();
            }else{
                getLoadHandler().sendEmptyMessageDelayed(1, 10 * 1000);
            }
        } catch (Exception e) {
            Logger.logException(e);
            if(appKey!=null){
                IronSource.loadInterstitial();
            }
        } catch (Error e) {

        }
    }

    private Handler getLoadHandler() {
        if (loadHandler == null) {
            // Bound to the main looper, so reloads queued from SDK callbacks and delayed retries
            // all run on the UI thread.
            loadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // Message 1 reloads only when isAdAvailable reports true for the
                            // ironsource channel with AD; otherwise the message is dropped and
                            // nothing is rescheduled.
                            boolean platformResult =
                                    AdManager.getInstance().isAdAvailable(ChannelType.ironsource, AdType.AD);
                            if (platformResult == true)
                                reloadInterstitial();
                            break;
                        case 3:
                            // Message 3 runs the whole initAd again: config check, SDK init, new
                            // listener and first load.
                            initAd();
                            break;

                    }
                    // Calling super keeps the normal Handler dispatch, so posted Runnables and
                    // handleMessage still run after the switch.
                    super.dispatchMessage(msg);
                }
            };
        }
        return loadHandler;
    }

    /**
     * Shows the interstitial only when the SDK reports it ready; otherwise, or if the SDK throws,
     * nothing happens beyond the base-class call.
     */
    @Override
    public void showAd(int position) {
        super.showAd(position);
        try {
            if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        } catch (Exception e) {
        } catch (Error e) {

        }
    }


    /**
     * When no rewarded video is available, the loading indicator for the ironsource Video channel
     * is hidden, so the caller does not stay on the loading state.
     */
    @Override
    public void showVideo(int position) {
        super.showVideo(position);
        try {
            if (IronSource.isRewardedVideoAvailable()) {
                IronSource.showRewardedVideo();
            } else {
                Logger.logWarn("ironsource视频还没有加载成功");
                AdController.hideLoading(ChannelType.ironsource, AdType.Video);
            }
        } catch (Exception e) {
        } catch (Error e) {

        }
    }

    @Override
    public ChannelType getPlatform() {
        return ChannelType.ironsource;
    }


    /**
     * Ready needs both a non-empty key and SDK readiness; an empty key short-circuits before the
     * SDK is queried. Any type other than AD or Video is never ready.
     */
    @Override
    public boolean checkReady(AdType type) {
        boolean result = false;
        switch (type) {
            case AD:
                result = !"".equals(appKey) && IronSource.isInterstitialReady();
                return result;
            case Video:
                result = !"".equals(appKey) && IronSource.isRewardedVideoAvailable();
                return result;
            default:
                return false;
        }
    }


    /**
     * AD and Video are the only supported types.
     */
    @Override
    public boolean isSupported(AdType type) {
        switch (type) {
            case AD:
            case Video:
                return true;
            default:
                return false;
        }
    }


}
