/*
 * Adapts the Unity Ads SDK to the shared ad-platform base class for two kinds of ad, interstitial
 * (AD) and video. While the handler is not initialized, initAd or initVideo records the requested
 * kind and starts a country check. The check's result, or else the stored unityId setting, becomes
 * the game id, and initWithId builds the placement lists from configuration and initializes the
 * SDK with an inner listener. showAd, showVideo and checkReady walk those lists in order and act
 * on the first placement the SDK reports ready. The listener reads the shared pendingType and
 * currentShowType fields to decide which kind each SDK callback is reported as.
 */
package com.tencent.ads.core.adapter;

import com.tencent.ad.listener.OnResultCallback;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ad.AdManager;
import com.tencent.a.util.NetworkCountryFilter;
import com.tencent.a.util.UnityAdsErrorMapper;
import com.tencent.util.ConfigStore;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

import java.util.ArrayList;
import java.util.List;

public class UnityAdsNetwork extends BaseAdPlatform {
	
	/**
	 * Single shared handler, created on the first getHandler call.
	 */
	private static UnityAdsNetwork instance = null;
	
	/**
	 * Filled by initWithId, with the unityPlacementId entries first and then the unityReferenceID
	 * entries; stays null until a non-empty game id arrives.
	 */
	private List<String> videoPlacementIds = null;
	/**
	 * Holds only the unityReferenceID entries and stays null when that setting is empty, so showAd
	 * and checkReady(AD) check for null before iterating.
	 */
	private List<String> adPlacementIds = null;
	
	/**
	 * Kind requested by the latest init call that found the handler uninitialized; onUnityAdsReady
	 * reports readiness as this kind.
	 */
	private AdType pendingType;
	/**
	 * Set by showAd or showVideo, and used by the listener to map start and finish callbacks to a
	 * kind; while it is null, those callbacks take the AD branches.
	 */
	private AdType currentShowType;
	
	private boolean initialized = false;
	
	private UnityAdsNetwork() {
		
	}
	
	public static UnityAdsNetwork getHandler() {
		if (null == instance) {
			instance = new UnityAdsNetwork();
		}
		
		return instance;
	}
	
	@Override
	public void initAd() {
		super.initAd();
		
		// Report readiness here because pendingType is not updated on this path, so the SDK ready
		// callback would report the kind of the earlier request.
		if (initialized) {
			Logger.logDebug("已经初始化Unity广告");
			onAdReady(AdType.AD, "unity");
		} else {
			pendingType = AdType.AD;
			
			initUnityAds();
		}
	}
	
	@Override
	public void initVideo() {
		super.initVideo();
		
		if (initialized) {
			Logger.logDebug("已经初始化Unity广告");
			onAdReady(AdType.Video, "unity");
		} else {
			pendingType = AdType.Video;
			
			initUnityAds();
		}
	}
	
	private void initUnityAds() {
		// Set before the asynchronous country check so a second init call during that check does
		// not start it again; if no game id is found the flag is cleared again.
		initialized = true;
		
		NetworkCountryFilter.getInstance().checkCountry(new OnResultCallback() {
			@Override
			public void onResult(String data) {
				
				// A non-empty country-check result is used as the game id; an empty one falls back
				// to the stored unityId setting.
				if (!"".equals(data)) {
					initWithId(data);
				} else {
					String gameId = ConfigStore.getString("unityId", "");
					initWithId(gameId);
				}
			}
		});
	}
	
	private void initWithId(String gameId) {
		// With no game id, the flag is cleared so a later init call starts the whole sequence
		// again, and SDK setup is skipped.
		if ("".equals(gameId)) {
			Logger.logWarn("[InitAd]Unity 视频没有配置cha.chg");
			initialized = false;
			return;
		}
		
		// A fresh list on each successful init, so a retried init does not append duplicates to
		// older entries.
		videoPlacementIds = new ArrayList<String>();
		String reference = ConfigStore.getString("unityReferenceID", "");
		String placementId = ConfigStore.getString("unityPlacementId", "");
		
		try {
			if (!"".equals(placementId)) {
				// Comma-separated values are split and each part trimmed, so "p1, p2" gives p1 and
				// p2; a single value is added as it stands, without trimming.
				if (placementId.contains(",")) {
					String[] ppids = placementId.split(",");
					for (String pid : ppids) {
						videoPlacementIds.add(pid.trim());
					}
				} else {
					videoPlacementIds.add(placementId);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			Logger.logInfo("Unity ReferenceID 配置错误");
		}
		
		// Reference IDs are used for both interstitials and videos
		try {
			if (!"".equals(reference)) {
				adPlacementIds = new ArrayList<String>();
				if (reference.contains(",")) {
					String[] ppids = reference.split(",");
					for (String pid : ppids) {
						// Reference ids follow the placement ids, so video shows try the placement
						// ids first; for example, placement "v1" with references "r1,r2" gives
						// video [v1, r1, r2] and ad [r1, r2].
						videoPlacementIds.add(pid.trim());
						adPlacementIds.add(pid.trim());
					}
				} else {
					videoPlacementIds.add(reference);
					adPlacementIds.add(reference);
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
			Logger.logInfo("Unity ReferenceID 配置错误");
		}
		
		// The listener is an inner class, so its callbacks read this handler's pendingType and
		// currentShowType.
		UnityAdsImplementation.initialize(AdController.getActivity(), gameId, new UnityAdsListener());
	}
	
	@Override
	public void showAd(int position) {
		super.showAd(position);
		
		try {
			// Set before a placement is looked for, so the listener reports this show's start and
			// finish as AD.
			currentShowType = AdType.AD;

			if (null != adPlacementIds && adPlacementIds.size() > 0) {
				// Only the first ready placement in list order is shown; if none is ready, or the
				// list is null, nothing is shown.
				for (String id : adPlacementIds) {
					if (UnityAdsImplementation.isReady(id)) {
						UnityAdsImplementation.show(AdController.getActivity(), id);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error er) {
			Logger.logWarn("Unity show error : " + er);
		}
	}
	
	@Override
	public void showVideo(int position) {
		super.showVideo(position);
		
		currentShowType = AdType.Video;
		
		try {
			if (null != videoPlacementIds && videoPlacementIds.size() > 0) {
				for (String id : videoPlacementIds) {
					if (UnityAdsImplementation.isReady(id)) {
						UnityAdsImplementation.show(AdController.getActivity(), id);
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error er) {
			Logger.logWarn("Unity show error : " + er);
		}
	}
	
	@Override
	public ChannelType getPlatform() {
		return ChannelType.unity;
	}
	
	@Override
	public boolean isSupported(AdType type) {
		// Only AD and Video report true; every other kind falls to the default branch.
		boolean supported;
		
		switch (type) {
		case AD:
		case Video:
			supported = true;
			break;
			
		default:
			supported = false;
			break;
		}
		
		return supported;
	}
	
	@Override
	public boolean checkReady(AdType type) {
		// True as soon as any placement of the requested kind is ready; a null or empty list, or
		// any other kind, leaves it false.
		boolean ready = false;
		switch (type) {
		case AD:
			if (null != adPlacementIds && adPlacementIds.size() > 0) {
				for (String id : adPlacementIds) {
					if (UnityAdsImplementation.isReady(id)) {
						ready = true;
						break;
					}
				}
			}
			break;
		case Video:
			if (null != videoPlacementIds && videoPlacementIds.size() > 0) {
				for (String id : videoPlacementIds) {
					if (UnityAdsImplementation.isReady(id)) {
						ready = true;
						break;
					}
				}
			}
			break;
		}
		
		return ready;
	}
	
	private class UnityAdsListener implements IUnityAdsListener {
		
		@Override
		public void onUnityAdsStart(String placementId) {
			Logger.logDebug("Unity onUnityAdsStart=" + placementId);
			
			// The kind is taken from the last show call, not from the placement id that started.
			if (currentShowType == AdType.Video) {
				onAdStarted(AdType.Video);
				reportAdShowEvent(AdType.Video, "unity");
			} else {
				onAdStarted(AdType.AD);
				reportAdShowEvent(AdType.AD, "unity");
			}
		}
		
		@Override
		public void onUnityAdsReady(String placementId) {
			Logger.logDebug("Unity onUnityAdsReady=" + placementId);
			
			// Readiness of any placement is reported as the pending kind; while pendingType is
			// null nothing is reported.
			if (pendingType == AdType.Video) {
				onAdReady(AdType.Video, "unity");
			} else if (pendingType == AdType.AD) {
				onAdReady(AdType.AD, "unity");
			}
		}
		
		@Override
		public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
			Logger.logDebug("Unity onUnityAdsFinish=" + result);
			
			// ERROR is reported as a video load failure. A skipped video also dismisses the video
			// icon dialog when one exists, and a skipped interstitial is handled the same way as a
			// completed one.
			switch (result) {
			case ERROR:
				onLoadFail(AdType.Video, result.name());
				break;
			case SKIPPED:
				if (currentShowType == AdType.Video) {
					onAdSkipped(AdType.Video);
					if (null != AdManager.videoIconDialog) {
						Logger.logDebug("推送界面关闭");
						AdManager.videoIconDialog.dismiss();
					}
				} else {
					dismissPromo(AdType.AD, "unity");
					onAdShown(AdType.AD);
				}
				break;
			case COMPLETED:
				if (currentShowType == AdType.Video) {
					dismissPromo(AdType.Video, "unity");
					onAdShown(AdType.Video);
				} else {
					dismissPromo(AdType.AD, "unity");
					onAdShown(AdType.AD);
				}
				break;
			}
			
			// Runs after every finish state, including ERROR, using the kind of the last show
			// call.
			onAdCompleted(currentShowType);
		}
		
		@Override
		public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
			// The SDK error is mapped to a numeric code for the report, and the failure is always
			// attributed to video.
			int code = UnityAdsErrorMapper.getInstance().toErrorCode(error);
			Logger.logDebug("Unity onUnityAdsError=" + message + "errorCode :" + code);
			onLoadFail(AdType.Video, error.name());
			reportLoadError(AdType.Video, "unity", code);
		}
	}
	
}
