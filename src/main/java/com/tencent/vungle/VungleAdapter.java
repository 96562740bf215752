/*
 * Connects the Vungle SDK to the shared ad framework through a lazily created singleton. initAd
 * and initVideo read placement IDs from ConfigStore once and start the SDK on the first call.
 * Later calls, and the SDK's init success, post messages to a main-looper handler that loads
 * interstitial placements (message 3) or video placements (message 1). Load and play callbacks map
 * a placement ID back to an ad type and report readiness, failures, starts and ends to the base
 * class. The shared state is started, sdkInitialized, requestedAdType, currentAdType and
 * currentPlacementId; the last two are set by the show methods and read by the play callback and
 * the reload message.
 */
package com.tencent.vungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.util.AdManager;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.util.ConfigStore;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.ArrayList;
import java.util.List;

/**
 * Vungle的广告接入
 **/
public class VungleAdapter extends BaseAdPlatform {

	/**
	 * Created on the first getHandler call; the constructor is private, so getHandler is the only
	 * way to obtain an adapter.
	 */
	private static VungleAdapter instance = null;
	/**
	 * 厂商的appid
	 */
	private String vungleAppId = "";
	/**
	 * Interstitial placement IDs from ReferenceID, filled by loadConfig. Null until loadConfig
	 * runs, and an empty list when ReferenceID is empty.
	 */
	private List<String> adPlacements = null;
	private String[] videoPlacements = null;
	private String nativePlacementId = "MREC_TEST-6877864";
	/**
	 * The placement last passed to Vungle.playAd; message 2 reloads it after a play ends.
	 */
	private static String currentPlacementId = "";
	/**
	 * Set by showAd or showVideo just before playing. The play callback treats any value other
	 * than Video as AD.
	 */
	private AdType currentAdType;

	private VungleAdapter() {
	}

	public static VungleAdapter getHandler() {
		if (instance == null) {
			instance = new VungleAdapter();
		}
		return instance;
	}

	/**
	 * Makes Vungle.init run only from the first of initAd or initVideo; later calls post load
	 * messages instead.
	 */
	private boolean started = false;
	/**
	 * The type of the call that started init. onSuccess uses it to choose message 3 (AD) or
	 * message 1 (Video).
	 */
	private AdType requestedAdType = null;
	private AdConfig adConfig = new AdConfig();
	/**
	 * Set only by init onSuccess. Until then the two bulk loaders repost themselves every 2000 ms.
	 */
	private boolean sdkInitialized = false;
	private boolean configLoaded = false;
	/**
	 * Shared by every Vungle.loadAd call. A placement listed as both AD and Video is reported as
	 * AD, because the AD list is checked first and each match returns.
	 */
	private final LoadAdCallback loadCallback = new LoadAdCallback() {
		@Override
		public void onAdLoad(String placementId) {
			Logger.logDebug("onAdLoad vungle id = " + placementId);
			// videoPlacements stays null when RewardedReferenceID is empty, so it is walked only
			// when set, as in onError.
			for (String pid : adPlacements) {
				if (placementId.equals(pid)) {
					onAdReady(AdType.AD, "vungle");
					return;
				}
			}
			if (videoPlacements != null) {
				for (String pid : videoPlacements) {
					if (placementId.equals(pid)) {
						onAdReady(AdType.Video, "vungle");
						return;
					}
				}
			}
			if (placementId.equals(nativePlacementId)) {
				onAdReady(AdType.Native, "vungle");
				return;
			}
		}

		@Override
		public void onError(String id, VungleException exception) {
			// Stays null when the id matches no configured placement, and is passed on as null. No
			// loop returns early, so a later match overwrites an earlier one. The precedence is
			// therefore native, then video, then AD, which is the reverse of onAdLoad.
			AdType adType = null;
			try {
				Logger.logDebug("vungle error:"
						+ exception.getLocalizedMessage());
				for (String pid : adPlacements) {
					if (id.equals(pid)) {
						adType = AdType.AD;
						break;
					}
				}
				if (videoPlacements != null) {
					for (String pid : videoPlacements) {
						if (id.equals(pid)) {
							adType = AdType.Video;
							break;
						}
					}
				}
				if (id.equals(nativePlacementId)) {
					adType = AdType.Native;
				}
				onLoadFail(adType, exception.getLocalizedMessage());
				reportLoadError(adType, "vungle",
						exception.getExceptionCode());
				// Code 9 sends the adapter back through initVungle instead of scheduling a retry.
				// Any other code retries only this placement after 60000 ms (one minute), and only
				// while the fail count of its type is at most 3.
				if (exception.getExceptionCode() == 9) {
					initVungle();
				} else {
					if (getState(adType).loadCount <= 3) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = id;
						// Message 5 carries the id in obj. The handler treats the id as AD if
						// adPlacements contains it, and as Video otherwise.
						getHandler5().sendMessageDelayed(msg, 60000);
					}
				}
			} catch (Exception e) {
				Logger.logDebug(e.getMessage());
			} catch (Error e) {
			}
		}
	};

	private final PlayAdCallback playCallback = new PlayAdCallback() {

		@Override
		public void onAdStart(final String id) {
			Logger.logDebug("vungle changeIcon");
			// Native or null currentAdType is handled as AD here.
			if (currentAdType == AdType.Video) {
				onAdStarted(AdType.Video);
				reportAdShowEvent(AdType.Video, "vungle");
			} else {
				onAdStarted(AdType.AD);
				reportAdShowEvent(AdType.AD, "vungle");
			}
		}

		@Override
		public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
			// A completed play of either type dismisses and reports shown. A skipped AD is handled
			// exactly like a completed one. Only a skipped Video goes to onAdSkipped, without
			// dismissPromo.
			if (completed) { // 广告播放完成
				if (currentAdType == AdType.Video) {
					dismissPromo(AdType.Video, "vungle");
					onAdShown(AdType.Video);
				} else {
					dismissPromo(AdType.AD, "vungle");
					onAdShown(AdType.AD);
				}
			} else { // 跳过播放
				if (currentAdType == AdType.Video) {
					onAdSkipped(AdType.Video);
				} else {
					dismissPromo(AdType.AD, "vungle");
					onAdShown(AdType.AD);
				}
			}
			if (isCTAClicked) {
				reportAdClickEvent(currentAdType, "vungle");
			}
			// After each play ends, message 2 reloads currentPlacementId so the next show has a
			// cached ad. That reload only runs while the played type is enabled.
			onAdCompleted(currentAdType);
			getHandler5().sendEmptyMessage(2);
		}

		@Override
		public void onError(String id, VungleException exception) {
			Logger.logDebug("vungle error:" + exception.getLocalizedMessage());
			onLoadFail(currentAdType, exception.getLocalizedMessage());
			try {
				reportLoadError(currentAdType, "vungle",
						exception.getExceptionCode());
				// Same retry rule as the load callback: code 9 re-runs initVungle, anything else
				// retries this placement after one minute while the fail count of the played type
				// is at most 3.
				if (exception.getExceptionCode() == 9) {
					initVungle();
				} else {
					if (getState(currentAdType).loadCount <= 3) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = id;
						getHandler5().sendMessageDelayed(msg, 60000);
					}
				}
			} catch (Exception e) {
				Logger.logDebug(e.getMessage());
			}
		}
	};

	private Handler handler5 = null;

	@Override
	public void initAd() {
		super.initAd();
		try {
			// 判断是否该平台是否需要加载
			if (!AdManager.getInstance().isAdAvailable(
					ChannelType.vungle, AdType.AD)) {
				Logger.logWarn("VungleAD根据配置，无需初始化");
				Activity activity = AdController.getActivity();
				// Even when AD is disabled by config, a thread sleeps 20000 ms and then reports AD
				// ready. The sleep runs off the UI thread, so onAdReady is called from that
				// background thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Thread thread = new Thread() {
							public void run() {
								try {
									Thread.sleep(20000);
									onAdReady(AdType.AD, "vungle");
								} catch (Exception e) {
									Logger.logException(e);
								}
							}
						};
						thread.start();
					}
				});
				return;
			}
			// Runs before the started check, so the placement lists exist before any load message
			// is handled.
			loadConfig();
			if (started) {
				// If init has not finished yet, loadAdPlacements reposts message 3 every 2000 ms
				// until sdkInitialized is true.
				getHandler5().sendEmptyMessage(3);
			} else {
				started = true;
				requestedAdType = AdType.AD;
				initVungle();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
		}
	}

	private void loadConfig() {
		// Runs once per adapter, so config changes after the first init are not read. For example,
		// "a, b" becomes ["a", "b"] after trimming, while a value without a comma is added as is,
		// untrimmed.
		if (!configLoaded) {
			configLoaded = true;
			List<String> vVideoPlacements = new ArrayList<String>();
			adPlacements = new ArrayList<String>();
			vungleAppId = ConfigStore.getString("vungleId", "");
			String vAdPlacement = ConfigStore.getString("ReferenceID", "");
			String vVideoPlacement = ConfigStore.getString(
					"RewardedReferenceID", "");
			try {
				if (!"".equals(vVideoPlacement)) {
					if (vVideoPlacement.contains(",")) {
						String[] pids = vVideoPlacement.split(",");
						for (String pid : pids) {
							vVideoPlacements.add(pid.trim());
						}
					} else {
						vVideoPlacements.add(vVideoPlacement);
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
				Logger.logInfo("Vungle ReferenceID 配置错误");
			}
			try {
				if (!"".equals(vAdPlacement)) {
					if (vAdPlacement.contains(",")) {
						String[] pids = vAdPlacement.split(",");
						for (String pid : pids) {
							adPlacements.add(pid.trim());
						}
					} else {
						adPlacements.add(vAdPlacement);
					}
				}
			} catch (Exception e) {
				Logger.logException(e);
				Logger.logInfo("Vungle ReferenceID 配置错误");
			}
			// vVideoPlacements is never null. The array is built only when it is non-empty, so an
			// empty RewardedReferenceID leaves videoPlacements null.
			if (vVideoPlacements != null && vVideoPlacements.size() > 0) {
				videoPlacements = new String[vVideoPlacements.size()];
				for (int i = 0; i < vVideoPlacements.size(); i++) {
					videoPlacements[i] = vVideoPlacements.get(i);
				}
			}
		}
	}

	private void initVungle() {
		Logger.logInfo("Vungle-vungleId : " + vungleAppId);
		// An empty app id reports a Video init failure, whichever method started the init.
		if ("".equals(vungleAppId)) {
			Logger.logWarn("[InitVideo]Vungle没有配置cha.chg");
			setInitResult(AdType.Video, false);
			return;
		}
		try {
			Vungle.init(vungleAppId, AdController.getActivity()
					.getApplicationContext(), new InitCallback() {
				@Override
				public void onSuccess() {
					Logger.logDebug("vungle init onSuccess");
					sdkInitialized = true;
					// Only the requested type is loaded here. The other type loads when its own
					// init method runs and posts its message.
					if (requestedAdType == AdType.AD) {
						getHandler5().sendEmptyMessage(3);
					} else {
						getHandler5().sendEmptyMessage(1);
					}
				}

				@Override
				public void onError(VungleException exception) {
					try {
						Logger.logDebug("vungle error:"
								+ exception.getLocalizedMessage());
						if (requestedAdType == AdType.AD) {
							onLoadFail(AdType.AD,
									exception.getLocalizedMessage());
							reportLoadError(AdType.AD,
									"vungle",
									exception.getExceptionCode());
						} else {
							onLoadFail(AdType.Video,
									exception.getLocalizedMessage());
							reportLoadError(AdType.Video,
									"vungle",
									exception.getExceptionCode());
						}
						// Code 9 starts initialization again from inside its own error callback,
						// while the fail count of the requested type is at most 3, as for loads.
						if (exception.getExceptionCode() == 9
								&& getState(requestedAdType).loadCount <= 3) {
							initVungle();
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
				}

				@Override
				public void onAutoCacheAdAvailable(String id) {
					Logger.logDebug("vungle CacheAd:" + id);
					// Like onAdLoad, this walks videoPlacements only when video placements are
					// configured.
					for (String pid : adPlacements) {
						if (id.equals(pid)) {
							onAdReady(AdType.AD, "vungle");
							return;
						}
					}
					if (videoPlacements != null) {
						for (String pid : videoPlacements) {
							if (id.equals(pid)) {
								onAdReady(AdType.Video, "vungle");
								return;
							}
						}
					}
					if (id.equals(nativePlacementId)) {
						onAdReady(AdType.Native, "vungle");
						return;
					}
				}
			});
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
		}
	}

	@Override
	public void initVideo() {
		super.initVideo();
		try {
			// 判断是否该平台是否需要加载
			if (!AdManager.getInstance().isAdAvailable(
					ChannelType.vungle, AdType.Video)) {
				Logger.logWarn("VungleVideo根据配置，无需初始化");
				setInitResult(AdType.Video, false);
				return;
			}
			loadConfig();
			if (started) {
				getHandler5().sendEmptyMessage(1);
			} else {
				started = true;
				requestedAdType = AdType.Video;
				initVungle();
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
		}
	}

	@Override
	public ChannelType getPlatform() {
		return ChannelType.vungle;
	}

	@Override
	public void showAd(int position) {
		super.showAd(position);
		currentAdType = AdType.AD;
		// Plays the first placement in config order that can play while the SDK is initialized. If
		// none qualifies, nothing is played and currentPlacementId keeps its old value.
		if (adPlacements == null || adPlacements.size() <= 0) {
			return;
		}
		for (String pid : adPlacements) {
			if (Vungle.canPlayAd(pid) && Vungle.isInitialized()) {
				currentPlacementId = pid;
				Vungle.playAd(pid, adConfig, playCallback);
				break;
			}
		}
	}

	@Override
	public void showVideo(int position) {
		super.showVideo(position);
		currentAdType = AdType.Video;
		try {
			// hideLoading runs whenever video placements exist and the SDK is initialized, even
			// when no placement is playable.
			if (videoPlacements != null && videoPlacements.length > 0
					&& Vungle.isInitialized()) {
				String pid = getAvailablePlacement();
				if (!"".equals(pid)) {
					Logger.logDebug("Vungle PLACEMENT_ID=" + pid);
					currentPlacementId = pid;
					Vungle.playAd(pid, adConfig, playCallback);
				}
				AdController.hideLoading(ChannelType.vungle, AdType.Video);
			}
		} catch (Exception e) {
			Logger.logException(e);
		} catch (Error e) {
		}
	}

	/**
	 * Returns an empty string when no video placement can play. The caller must make sure
	 * videoPlacements is non-null first.
	 */
	private String getAvailablePlacement() {
		String pid = "";
		for (String placementId : videoPlacements) {
			if (Vungle.canPlayAd(placementId) && Vungle.isInitialized()) {
				pid = placementId;
				break;
			}
		}
		return pid;
	}

	@Override
	public boolean isSupported(AdType type) {
		// Native is not reported as supported, although checkReady and message 4 handle it.
		boolean isSupport = false;
		switch (type) {
		case AD:
		case Video:
			isSupport = true;
			break;
		default:
			isSupport = false;
			break;
		}
		return isSupport;
	}

	@Override
	public boolean checkReady(AdType type) {
		boolean isReady = false;
		// Any exception or error thrown by the SDK makes the result false.
		try {
			switch (type) {
			case AD:
				if (adPlacements != null && adPlacements.size() > 0) {
					for (String pid : adPlacements) {
						Logger.logDebug("vungle PLACEMENT_ID:" + pid);
						if (Vungle.canPlayAd(pid) && Vungle.isInitialized()) {
							isReady = true;
							break;
						}
					}
				}
				break;
			case Video:
				if (videoPlacements != null && videoPlacements.length > 0) {
					for (String placementId : videoPlacements) {
						if (Vungle.canPlayAd(placementId)
								&& Vungle.isInitialized()) {
							isReady = true;
							break;
						}
					}
				}
				break;
			case Native:
				if (!"".equals(nativePlacementId)
						&& Vungle.canPlayAd(nativePlacementId)
						&& Vungle.isInitialized()) {
					isReady = true;
				}
				break;
			default:
				isReady = false;
				break;
			}
		} catch (Exception e) {
			isReady = false;
		} catch (Error e) {
			isReady = false;
		}
		return isReady;
	}

	private void loadAdPlacements() {
		try {
			if (sdkInitialized) {
				// The muted setting goes into adConfig, which both playAd calls pass on.
				if (adConfig != null) {
					adConfig.setMuted(true);
				}
				// Requests every AD placement; each result arrives through loadCallback.
				for (String pid : adPlacements) {
					Vungle.loadAd(pid, loadCallback);
				}
			} else {
				getHandler5().sendEmptyMessageDelayed(3, 2000);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private void loadVideoPlacements() {
		try {
			if (sdkInitialized) {
				if (adConfig != null) {
					adConfig.setMuted(true);
				}
				for (String placementId : videoPlacements) {
					Vungle.loadAd(placementId, loadCallback);
				}
			} else {
				getHandler5().sendEmptyMessageDelayed(1, 2000);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private void loadPlacement(String pid) {
		try {
			// An empty id is skipped. This helper serves messages 2, 4 and 5, whose ids may be
			// empty.
			if (!"".equals(pid)) {
				Vungle.loadAd(pid, loadCallback);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	private Handler getHandler5() {
		if (handler5 == null) {
			// Each message re-checks AdManager availability when it is dispatched, not when it is
			// posted. 1 loads video, 2 reloads the last played placement, 3 loads AD, 4 loads
			// native, and 5 retries one id.
			handler5 = new Handler(Looper.getMainLooper()) {

				@Override
				public void dispatchMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if (AdManager.getInstance().isAdAvailable(
								ChannelType.vungle, AdType.Video)) {
							loadVideoPlacements();
						}
						break;
					case 2:
						if (AdManager.getInstance().isAdAvailable(ChannelType.vungle, currentAdType)) {
							loadPlacement(currentPlacementId);
						}
						break;
					case 3:
						if (AdManager.getInstance()
								.isAdAvailable(
										ChannelType.vungle, AdType.AD)) {
							loadAdPlacements();
						}
						break;
					case 4:
						if (AdManager.getInstance().isAdAvailable(
								ChannelType.vungle, AdType.Native)) {
							loadPlacement(nativePlacementId);
						}
						break;
					case 5:
						if (AdManager.getInstance().isAdAvailable(ChannelType.vungle,
								adPlacements.contains(msg.obj) ? AdType.AD : AdType.Video)) {
							loadPlacement((String) msg.obj);
						}
						break;
					default:
						break;
					}
					// Runs after the switch, so Handler's default handling still receives every
					// message.
					super.dispatchMessage(msg);
				}
			};
		}
		return handler5;
	}
}
