/*
 * Base for ad platform adapters that tracks an AdState for each ad type through init, load, show
 * and close. It reports each step to the listener, AdScheduler and the stats helpers. Subclasses
 * call the protected callbacks (onAdReady, onLoadFail, onInitError, onAdStarted, onAdShown,
 * onAdCompleted) from their own events; these update the state, cancel queued timeouts and forward
 * to AdCallback. Timeouts and overlay visibility changes run as numbered messages on a lazily
 * created main-looper Handler. Static fields, shared by all instances, hold the overlay, the
 * banner and native owners, the latest video platform and playback timing.
 */
package com.tencent.ads.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.ad.AdManager;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ad.callback.AdCallback;
import com.tencent.ads.core.admob.AdmobAdProvider;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.a.util.AdStats;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.analytics.FirebaseAnalyticsHelper;
import com.tencent.analytics.flurry.AnalyticsHelper;

import java.util.HashMap;

public abstract class BaseAdPlatform {
    /**
     * Filled lazily by getState, so each type gets one AdState per platform instance, made on
     * first access.
     */
    private HashMap<AdStrategy.AdType, AdState> adStates = new HashMap<AdType, AdState>();
    protected AdCallback listener;
    protected int bannerPosition;
    protected int videoPosition;
    /**
     * These hold the last positions passed to the show methods. getAdPosition picks one by type
     * for callbacks and stats, and onAdReady reuses them when it replays a pending show.
     */
    protected int adPosition;
    protected int nativePosition;
    /**
     * 视频播放状态
     */
    public static boolean isPlaying = false;
    /**
     * 视频播放完成的时间
     */
    public static long lastVideoEndTime = 0;
    /**
     * One overlay is shared by every platform. It is created by the first getOverlay, then only
     * hidden, shown or emptied by handler messages 2, 3 and 4; it is never detached from the
     * activity.
     */
    private static FrameLayout overlayLayout = null;
    //记录是否是否添加过
    public static BaseAdPlatform currentBanner = null;
    /**
     * Like currentBanner, this marks which platform last showed a native ad, so repeat calls from
     * the same platform skip the show log.
     */
    public static BaseAdPlatform currentNative = null;
    /**
     * Overwritten by each showVideo call with the calling platform.
     */
    private static ChannelType currentPlatform = ChannelType.Null;

    public static FrameLayout getOverlay() {
        // The first call needs AdController.getActivity to return an activity. The view fills the
        // content area (-1 is MATCH_PARENT for both sides) and gets a transparent background.
        if (overlayLayout == null) {
            final Activity activity = AdController.getActivity();
            overlayLayout = new FrameLayout(activity.getApplicationContext());
            overlayLayout.setBackgroundColor(0);
            activity.addContentView(overlayLayout, new FrameLayout.LayoutParams(-1, -1));
        }
        // Made visible on every call, even if an earlier message 2 or 4 set it GONE.
        overlayLayout.setVisibility(View.VISIBLE);
        return overlayLayout;
    }

    public abstract boolean isSupported(AdType type);

    /**
     * Never returns null: a missing entry is created and stored, so later callers share and mutate
     * the same object.
     */
    public AdState getState(AdType type) {
        AdState state = null;
        if (adStates.containsKey(type)) {
            state = adStates.get(type);
        } else {
            state = new AdState();
            adStates.put(type, state);
        }
        return state;
    }

    public abstract ChannelType getPlatform();

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    public boolean needsInit(AdType type) {
        AdState state = getState(type);
        // True only before the first init starts. setInitResult sets initDone and no shown code
        // clears it, so a type that finished, even with a failure, is not inited again through
        // this check.
        return !state.initPending && !state.initDone;
    }

    public void showAd(int position) {
        adPosition = position;
        Logger.logWarn(getPlatform().GetName() + " ShowAd-" + position);
        // A platform named sprinkle never starts AD init from here; any other starts it only on
        // the first show.
        if (!"sprinkle".equals(getPlatform().GetName())) {
            if (needsInit(AdType.AD)) {
                initAd();
            }
        }
    }

    public void showVideo(int position) {
        currentPlatform = getPlatform();
        videoPosition = position;
        Logger.logWarn(getPlatform().GetName() + " ShowVideo-" + position);
        // Video init starts only on the first show, as with AD; later calls just record the
        // position and platform.
        if (needsInit(AdType.Video)) {
            initVideo();
        }
    }

    public void showNative(int position) {
        nativePosition = position;
        Logger.logWarn(getPlatform().GetName() + " ShowNative-" + position);
        // The show is logged only when native ownership moves to this platform; repeat calls from
        // the current owner only update the position.
        if (currentNative == null || currentNative != this) {
            currentNative = this;
            // An adTag of -1 switches off the AnalyticsHelper show log, here and in the report
            // methods.
            if (AdManager.adTag != -1) {
                AnalyticsHelper.logShowAd(getPlatform().GetName(), "native", position, AdManager.adTag);
            }
        }
    }

    public void showBanner(int position) {
        bannerPosition = position;
        Logger.logWarn(getPlatform().GetName() + " ShowBanner-" + position);
        // If this platform already owns the banner, the overlay is shown again. If another
        // platform owns it, that platform's destroyBanner queues message 4 to clear the overlay
        // before this one takes ownership.
        if (currentBanner != null) {
            if (currentBanner == this) {
                showLayout();
                return;
            }
            currentBanner.destroyBanner();
        }
        currentBanner = this;
        if (AdManager.adTag != -1) {
            AnalyticsHelper.logShowAd(getPlatform().GetName(), "banner", position, AdManager.adTag);
        }
    }


    public void hideLayout() {
        // Visibility changes go through the main-looper handler, so any thread may call these
        // methods.
        getHandler().sendEmptyMessage(2);
    }

    public void destroyBanner() {
        getHandler().sendEmptyMessage(4);
        // Ownership is dropped at once, while the overlay is emptied later, when message 4 runs.
        currentBanner = null;
    }

    public void clearBannerShown() {
        bannerShown = false;
    }

    public void showLayout() {
        getHandler().sendEmptyMessage(3);
    }

    public void initVideo() {
        FacebookStats.logVideoMemory();
        // initPending keeps needsInit false until setInitResult runs. Message 1, posted below,
        // fires after 10 s and fails the init unless setInitResult removes it first.
        getState(AdType.Video).initPending = true;
        Message message = new Message();
        message.what = 1;
        // arg1 carries value + 1; the handler passes it to AdType.Parse to get the type back.
        message.arg1 = AdType.Video.value + 1;
        getHandler().sendMessageDelayed(message, 10 * 1000);
        Logger.logWarn(getPlatform().GetName() + " InitVideo");
    }

    public void initAd() {
        Logger.logWarn(getPlatform().GetName() + " InitAd");
        FacebookStats.logFullMemory();
        getState(AdType.AD).initPending = true;
        // AD has no delayed message here. AdScheduler.initNextChannel is asked to act on AD right away.
        AdScheduler.initNextChannel(AdType.AD);
    }

    public void initBanner() {
        Logger.logWarn(getPlatform().GetName() + " InitBanner");
        // Follows the initVideo pattern, with message 9 as the 10 s timeout.
        getState(AdType.Banner).initPending = true;
        Message message = new Message();
        message.what = 9;
        message.arg1 = AdType.Banner.value + 1;
        getHandler().sendMessageDelayed(message, 10 * 1000);
    }

    public void initNative() {
        Logger.logWarn(getPlatform().GetName() + " InitNative");
        getState(AdType.Native).initPending = true;
        Message message = new Message();
        message.what = 13;
        // Message 13 also serves as the Native load timeout: onAdReady and onAdStarted cancel it,
        // and when it fires it goes to onLoadFail.
        message.arg1 = AdType.Native.value + 1;
        getHandler().sendMessageDelayed(message, 10 * 1000);
    }

    public abstract boolean checkReady(AdType type);

    protected void onLoadFail(AdType type, String detail) {
        AdState state = getState(type);
        // Each failure adds one to loadCount. isLoadExhausted reports true from 3 onward, and
        // onAdReady resets the count to 0.
        state.loadCount++;
        if (listener != null) {
            listener.onAdFailed(getPlatform(), type, detail, getAdPosition(type));
        }
        clearShowPending(type);
        // setInitResult acts only once per type, so a failure after an earlier result changes only
        // loadCount, the listener call and the pending flag.
        setInitResult(type, false);
    }

    protected void setInitResult(AdType type, boolean success) {
        AdState state = getState(type);
        Logger.logWarn(getPlatform().GetName() + " > " + type.name() + " 初始化 " + (success ? "成功" : "失败"));
        // The first result wins. A late timeout, or a second callback, is ignored, so
        // AdScheduler.initNextChannel runs at most once per type.
        if (!state.initDone) {
            state.initDone = true;
            state.initPending = false;
            state.loadSuccess = success;
            Handler handler = getHandler();
            // Cancels the pending timeout for this type so it cannot fire after a result.
            switch (type) {
                case AD:
                    handler.removeMessages(8);
                    break;
                case Banner:
                    handler.removeMessages(9);
                    break;
                case Video:
                    handler.removeMessages(1);
                    break;
                case Native:
                    handler.removeMessages(13);
                    break;
            }
            AdScheduler.initNextChannel(type);
        }
    }

    protected void reportShowError(AdType type, String adId, int errorCode, String errorReason) {
        // An error code of -1234 suppresses all reporting. Banner errors go only to
        // AnalyticsHelper, and Native is given no type label in this method.
        if (errorCode != -1234) {
            AdState state = getState(type);
            String adType = "";
            if (type == AdType.Banner) {
                adType = "banner";
            }
            if (type == AdType.Video) {
                adType = "video";
                FacebookStats.logVideoInitFailed(adId, String.valueOf(errorCode), state.loadCount);
            }
            if (type == AdType.AD) {
                adType = "full";
                FacebookStats.logFullAdInitFailed(adId, String.valueOf(errorCode), state.loadCount);
            }
            AnalyticsHelper.logFailedAd(adId, adType);
            Logger.logDebug("Flurry广告加载失败事件");
            Logger.logDebug("ad_type:" + adType + "    adName:" + adId + "   errorCode:" + errorCode);
            AnalyticsHelper.logErrorAd(adType, adId);
        }
    }

    protected void reportLoadError(AdType type, String adId, int errorCode) {
        // Same rule as reportShowError, except that Native is labelled and its failure is logged.
        // The loadCount sent is whatever the state holds at the moment of the call.
        if (errorCode != -1234) {
            AdState state = getState(type);
            String adType = "";
            if (type == AdType.Banner) {
                adType = "banner";
            }
            if (type == AdType.Video) {
                adType = "video";
                FacebookStats.logVideoInitFailed(adId, String.valueOf(errorCode), state.loadCount);
            }
            if (type == AdType.AD) {
                adType = "full";
                FacebookStats.logFullAdInitFailed(adId, String.valueOf(errorCode), state.loadCount);
            }
            if (type == AdType.Native) {
                adType = "native";
                FacebookStats.logNativeAdInitFailed(adId, String.valueOf(errorCode), state.loadCount);
            }
            AnalyticsHelper.logFailedAd(adId, adType);
            Logger.logDebug("Flurry广告加载失败事件");
            Logger.logDebug("ad_type:" + adType + "    adName:" + adId + "   errorCode:" + errorCode);
            AnalyticsHelper.logErrorAd(adType, adId);
        }
    }

    protected void dismissPromo(AdType type, String adId) {
        // Type and id are not used; the method only dismisses the shared promo dialog when one
        // exists.
        if (AdManager.videoIconDialog != null) {
            Logger.logDebug("推送界面关闭");
            AdManager.videoIconDialog.dismiss();
        }
    }

    protected void onAdShown(AdType type) {
        if (type == AdType.AD) {
            // For AD, fallbackShown on the util AdManager decides which timestamp records the
            // show: initTime when it is true, sdkInitTime otherwise. Video updates lastAdTime.
            if (com.tencent.ads.util.AdManager.getInstance().fallbackShown == true) {
                Logger.logDebug("激励插屏播放成功，设置广告时间");
                AdManager.initTime = System.currentTimeMillis();
            } else {
                Logger.logDebug("AD播放成功，设置广告时间");
                AdManager.sdkInitTime = System.currentTimeMillis();
            }
        } else if (type == AdType.Video) {
            Logger.logDebug("视频播放成功，设置广告时间");
            AdManager.lastAdTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onAdShown(getPlatform(), type, getAdPosition(type));
        }
        clearShowPending(type);
    }

    protected void onAdSkipped(AdType type) {
        if (type == AdType.AD) {
            // Same timestamp rules as onAdShown. The listener is then told through onAdClicked,
            // and the HTML callback, if set, through onVideoSkip.
            if (com.tencent.ads.util.AdManager.getInstance().fallbackShown == true) {
                Logger.logDebug("激励插屏播放成功，设置广告时间");
                AdManager.initTime = System.currentTimeMillis();
            } else {
                Logger.logDebug("AD播放成功，设置广告时间");
                AdManager.sdkInitTime = System.currentTimeMillis();
            }
        } else if (type == AdType.Video) {
            Logger.logDebug("视频播放成功，设置广告时间");
            AdManager.lastAdTime = System.currentTimeMillis();
        }
        if (listener != null) {
            listener.onAdClicked(getPlatform(), type, getAdPosition(type));
        }
        clearShowPending(type);
        if (AdManager.htmlCallback != null) {
            AdManager.htmlCallback.onVideoSkip();
        }
    }

    protected void reportAdShowEvent(AdType type, String adId) {
        if (type == AdType.Banner) {
            FacebookStats.logBannerShow(adId, getAdPosition(type));
            if (AdManager.adTag != -1) {
                AnalyticsHelper.logShowAd(getPlatform().GetName(), "banner", getAdPosition(type), AdManager.adTag);
            }
        }
        if (type == AdType.Video) {
            FacebookStats.logVideoAdShow(adId, getAdPosition(type));
            FirebaseAnalyticsHelper.getInstance(AdController.getActivity()).logShowVideoLog(adId, String.valueOf(getAdPosition(type)));
            if (AdManager.adTag != -1) {
                AnalyticsHelper.logShowAd(getPlatform().GetName(), "video", getAdPosition(type), AdManager.adTag);
            }
        }
        if (type == AdType.AD) {
            FacebookStats.logFullAdShow(adId, getAdPosition(type));
            FirebaseAnalyticsHelper.getInstance(AdController.getActivity()).logShowFullLog(adId, String.valueOf(getAdPosition(type)));
            // Any full ad show sets AdManager.isRewarded; nothing in this class clears it.
            AdManager.isRewarded = true;
            if (AdManager.adTag != -1) {
                AnalyticsHelper.logShowAd(getPlatform().GetName(), "full", getAdPosition(type), AdManager.adTag);
            }
        }
        if (type == AdType.Native) {
            FacebookStats.logNativeAdShow(adId, getAdPosition(type));
        }
    }

    protected void reportAdClickEvent(AdType type, String adId) {
        String adType = "";
        if (type == AdType.Banner) {
            adType = "banner";
        }
        if (type == AdType.Video) {
            adType = "video";
            FacebookStats.logVideoAdClick(String.valueOf(getAdPosition(type)), "video", adId);
            FirebaseAnalyticsHelper.getInstance(AdController.getActivity()).logClickVideoAd(String.valueOf(getAdPosition(type)), adId);
        }
        if (type == AdType.AD) {
            adType = "full";
            FacebookStats.logFullAdClick(String.valueOf(getAdPosition(type)), "full", adId);
            FirebaseAnalyticsHelper.getInstance(AdController.getActivity()).logClickFullAd(String.valueOf(getAdPosition(type)), adId);
        }
        if (type == AdType.Native) {
            adType = "native";
            FacebookStats.logNativeAdClick(String.valueOf(getAdPosition(type)), adId);
        }
        // Every type, Banner included, reaches this click log, but only when adTag is not -1.
        if (AdManager.adTag != -1) {
            Logger.logDebug("Flurry点击事件");
            AnalyticsHelper.logClickAd(adId, adType, getAdPosition(type), AdManager.adTag);
        }
    }

    protected void onAdStarted(AdType type) {
        // isPlaying is static, so it covers all platforms and stays true until some onAdCompleted
        // clears it.
        isPlaying = true;
        if (listener != null) {
            listener.onAdLoaded(getPlatform(), type);
        }
        // Cancels the queued load timeout for the type. Banner has no case here, so its message 9
        // stays queued.
        switch (type) {
            case AD:
                getHandler().removeMessages(5);
                break;
            case Video:
                getHandler().removeMessages(6);
                break;
            case Native:
                getHandler().removeMessages(13);
                break;
        }
        clearShowPending(type);
    }

    protected void onAdReady(AdType type, String adId) {
        // AdScheduler.onInit is called before any state change, on every ready event.
        AdScheduler.onInit();
        if (type == AdType.Banner) {
            bannerShown = true;
        }
        AdController.hideLoading(getPlatform(), type);
        AdState state = getState(type);
        if (type == AdType.Banner) {
        }
        if (type == AdType.Video) {
            FacebookStats.logVideoInitSuccess(adId, state.loadCount);
        }
        if (type == AdType.AD) {
            FacebookStats.logFullAdInitSuccess(adId, state.loadCount);
            AdManager.onLoadingComplete("ad_ready_close_time_log");
        }
        if (type == AdType.Native) {
        }
        // Reset before setInitResult, so the next run of failures counts from zero.
        state.loadCount = 0;
        setInitResult(type, true);
        // Read before the replay. If a show was pending, it is replayed with the stored position,
        // e.g. showVideo(videoPosition), and the flag is cleared afterwards, so the replay happens
        // once.
        boolean showPending = isShowPending(type);
        switch (type) {
            case AD:
                getHandler().removeMessages(5);
                if (showPending) {
                    showAd(adPosition);
                }
                break;
            case Video:
                getHandler().removeMessages(6);
                if (showPending) {
                    showVideo(videoPosition);
                }
                break;
            case Native:
                getHandler().removeMessages(13);
                if (showPending) {
                    showNative(nativePosition);
                }
                break;
        }
        clearShowPending(type);
    }

    protected void onInitError(AdType type) {
        AdState state = getState(type);
        state.loadCount++;
        clearShowPending(type);
        setInitResult(type, false);
    }

    private boolean isShowPending(AdType type) {
        return getState(type).showPending;
    }

    public void clearShowPending(AdType type) {
        getState(type).showPending = false;
    }

    /**
     * Three or more failed loads since the last ready event; e.g. three onLoadFail calls leave
     * loadCount at 3, which returns true.
     */
    public boolean isLoadExhausted(AdType type) {
        return getState(type).loadCount >= 3;
    }

    protected void onAdCompleted(AdType type) {
        isPlaying = false;
        if (listener != null) {
            listener.onAdClosed(getPlatform(), type);
        }
        if (type == AdType.Video) {
            // The end time is static and shared across platforms, like isPlaying.
            lastVideoEndTime = System.currentTimeMillis();
            Logger.logDebug("播放完成时间" + lastVideoEndTime);
            AdManager.onAdCallback(2, videoPosition);
        } else if (type == AdType.AD) {
            AdManager.onAdCallback(2, adPosition);
        }
        // When AdStats is enabled, each finished video counts, and finished AD shows count only
        // while fallbackShown is true.
        if (AdStats.enabled) {
            if (type == AdType.AD) {
                if (com.tencent.ads.util.AdManager.getInstance().fallbackShown == true) {
                    AdStats.count++;
                }
            } else if (type == AdType.Video) {
                AdStats.count++;
            }
        }
    }

    /**
     * Arms only the AD (5) and Video (6) load timeouts. Those messages are sent with no delay, and
     * onReady or onAdStarted remove them if they are still queued.
     */
    public void scheduleTimeout(AdType type) {
        switch (type) {
            case AD:
                getHandler().sendEmptyMessage(5);
                break;
            case Video:
                getHandler().sendEmptyMessage(6);
                break;
        }
    }

    /**
     * A type that matches none of the cases falls back to position 0.
     */
    private int getAdPosition(AdType adType) {
        int position = 0;
        if (adType == AdType.Native) {
            position = nativePosition;
        }
        if (adType == AdType.Banner) {
            position = bannerPosition;
        }
        if (adType == AdType.Video) {
            position = videoPosition;
        }
        if (adType == AdType.AD) {
            position = adPosition;
        }
        return position;
    }

    /**
     * One handler per instance, so removeMessages cancels only this platform's queued messages.
     */
    private Handler handler = null;

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message msg) {
                    // Message codes: 2 hides the overlay, 3 shows it, and 4 empties and hides it.
                    // 1, 8 and 9 are init timeouts for the type in arg1. 5, 6 and 13 are load
                    // timeouts routed to onLoadFail. 11 clears the AdMob provider's native ad.
                    switch (msg.what) {
                        case 2:
                            if (overlayLayout != null) {
                                overlayLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 3:
                            if (overlayLayout != null) {
                                overlayLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 4:
                            if (overlayLayout != null) {
                                overlayLayout.removeAllViews();
                                overlayLayout.setVisibility(View.GONE);
                            }
                            clearBannerShown();
                            break;
                        case 8:
                            AdType t1 = AdType.Parse(msg.arg1);
                            AdState state1 = getState(t1);
                            // timedOut stays true. The setInitResult call that follows fails the
                            // type only if no result arrived first.
                            state1.timedOut = true;
                            Logger.logWarn("[Ad]" + getPlatform().GetName() + " > " + t1.name() + " 初始化超时");
                            setInitResult(t1, false);
                            com.tencent.ads.util.AdManager.getInstance().reportEvent(getPlatform(), adPosition,
                                    t1.name() + " Init Timeout(30s)");
                            break;
                        case 5:
                            onLoadFail(AdType.AD, "load-time-out");
                            clearShowPending(AdType.AD);
                            break;
                        case 1:
                            AdType t2 = AdType.Parse(msg.arg1);
                            AdState state2 = getState(t2);
                            state2.timedOut = true;
                            Logger.logWarn("[Video]" + getPlatform().GetName() + " > " + t2.name() + " 初始化超时");
                            setInitResult(t2, false);
                            com.tencent.ads.util.AdManager.getInstance().reportEvent(getPlatform(), videoPosition,
                                    t2.name() + " Init Timeout(30s)");
                            break;
                        case 6:
                            onLoadFail(AdType.Video, "load-time-out");
                            clearShowPending(AdType.Video);
                            break;
                        case 9:
                            AdType t3 = AdType.Parse(msg.arg1);
                            AdState state3 = getState(t3);
                            state3.timedOut = true;
                            Logger.logWarn("[Banner]" + getPlatform().GetName() + " > " + t3.name() + " 初始化超时");
                            setInitResult(t3, false);
                            com.tencent.ads.util.AdManager.getInstance().reportEvent(getPlatform(), bannerPosition,
                                    t3.name() + " Init Timeout(30s)");
                            break;
                        case 11:
                            AdmobAdProvider.getHandler().clearNative();
                            break;
                        case 13:
                            onLoadFail(AdType.Native, "加载超时");
                            clearShowPending(AdType.Native);
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
        return handler;
    }

    /**
     * 记录Banner广告是否已就绪
     */
    private boolean bannerShown = false;

    /**
     * Maps alignment 1 to 9 onto a 3×3 grid, read in rows from the top and columns from the left:
     * 1 is top-left, 5 is center and 9 is bottom-right. 8 and any value outside 1 to 9 give
     * bottom-center.
     */
    protected int toGravity(int alignment) {
        int g = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        switch (alignment) {
            case 1:
                g = Gravity.TOP | Gravity.LEFT;
                break;
            case 2:
                g = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case 3:
                g = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                g = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case 5:
                g = Gravity.CENTER;
                break;
            case 6:
                g = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case 7:
                g = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 8:
                break;
            case 9:
                g = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return g;
    }


    /**
     * Lifecycle flags for one ad type. initPending runs from an init call until setInitResult;
     * initDone and loadSuccess are fixed by the first result. loadCount holds failures since the
     * last ready event, showPending a show to replay on ready, and timedOut marks an init timeout.
     */
    public class AdState {
        public boolean showPending = false;
        public int loadCount = 0;
        public boolean loadSuccess = false;
        public boolean timedOut = false;
        public boolean initDone = false;
        public boolean initPending = false;
    }

}
