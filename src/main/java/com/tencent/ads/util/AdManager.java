/*
 * Routes ad show requests from the game to ad platform channels through one shared instance. Each
 * show call stores its AdSlotState under its type and position, then posts a message to a
 * main-looper Handler. handleShow asks selectAd for a channel from the parsed AdStrategy groups
 * and calls that platform's show method. Playback results come back through the notify methods,
 * which find the stored slot and post listener callbacks. requestData fills the groups and the
 * static settings from cached, fetched or bundled encrypted config, then posts the message that
 * initialises every platform.
 */
package com.tencent.ads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.ads.AdResources;
import com.tencent.ad.listener.OnCompleteCallback;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.ads.core.util.resource.AssetReader;
import com.tencent.ads.dialog.SplashDialog;
import com.tencent.a.config.EncryptedConfigFetcher;
import com.tencent.util.ConfigStore;
import com.tencent.util.JsonUtil;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.a.util.DesCipherUtil;
import com.tencent.a.util.NetworkCountryFilter;
import com.tencent.a.util.PermissionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held by the single instance from getInstance, except showCounts, which is static.
 */
public class AdManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AdManager instance = null;

	/**
	 * In-memory show counts keyed by channel and ad type name joined with "_". It is not saved, so
	 * every channel starts from zero in each process; the candidate checks compare these counts
	 * with each item's priority as a cap.
	 */
	private static HashMap<String, Integer> showCounts = null;

	public static AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	private AdManager() {
	}

	/**
	 * Cover ad configs keyed by extId, filled from "coverParam" in requestData; a later entry with
	 * the same extId replaces an earlier one.
	 */
	private HashMap<Integer, com.tencent.ad.model.AdExtConfig> coverAds = new HashMap<Integer, com.tencent.ad.model.AdExtConfig>();

	/**
	 * Returns null when no cover config was parsed for this position.
	 */
	public com.tencent.ad.model.AdExtConfig getCoverAd(int position) {
		if (coverAds.containsKey(position)) {
			return coverAds.get(position);
		}
		return null;
	}

	/**
	 * One AdStrategy per ad type, null until the first putAdGroup. The canShow methods read it
	 * inside try blocks, so before config is parsed they log the exception and return false.
	 */
	private HashMap<com.tencent.ad.model.AdStrategy.AdType, com.tencent.ad.model.AdStrategy> adGroups = null;

	/**
	 * Returns the map itself, not a copy, so callers see groups added later and can change it.
	 */
	public HashMap<com.tencent.ad.model.AdStrategy.AdType, com.tencent.ad.model.AdStrategy> getAdGroups() {
		return adGroups;
	}

	/**
	 * The last slot state for each "adType_position" key; the notify methods read it back to reach
	 * the slot's listener.
	 */
	private HashMap<String, com.tencent.ad.model.AdSlotState> slots = new HashMap<String, com.tencent.ad.model.AdSlotState>();

	/**
	 * requestData sets this on entry and nothing in this class clears it, so only the first call
	 * parses config and later calls return early.
	 */
	private boolean requesting = false;

	/**
	 * Set once parsed config contains a "status" key; while it is false and no group is loaded, a
	 * no-ad result triggers AdController.loadAdData.
	 */
	private boolean hasStatus = false;

	/**
	 * The AD group's "ad_cd" value in seconds, stored as milliseconds.
	 */
	private long adCdTime = 0;

	private long lastAdCloseTime = 0;

	/**
	 * When 0, facebook items are skipped by the Video-to-AD fallback in canShowVideo and
	 * handleShow; selectAd does not read this flag.
	 */
	public int facebookEnabled = 0;

	/**
	 * When 0, admob items are skipped by the same Video-to-AD fallback; selectAd does not read it
	 * either.
	 */
	public int admobEnabled = 1;

	/**
	 * Turn state for the 优先 pop type: on 1 the first configured item wins if it is a candidate;
	 * selectAd sets 2 after choosing the first item's platform and 1 otherwise.
	 */
	private int priorityTurn = 1;

	/**
	 * A null state is ignored. The key matches getItem, so a newer state for the same type and
	 * position replaces the old one and its listener.
	 */
	private void saveItem(com.tencent.ad.model.AdSlotState data) {
		if (data != null) {
			String key = data.adType + "_" + data.position;

			slots.put(key, data);
		}
	}

	private com.tencent.ad.model.AdSlotState getItem(com.tencent.ad.model.AdStrategy.AdType adType, int position) {
		String key = adType + "_" + position;
		if (slots.containsKey(key)) {
			return slots.get(key);
		}

		return null;
	}

	/**
	 * data must not be null; a second group of the same ad type replaces the first.
	 */
	public void putAdGroup(com.tencent.ad.model.AdStrategy data) {
		if (adGroups == null) {
			adGroups = new HashMap<com.tencent.ad.model.AdStrategy.AdType, com.tencent.ad.model.AdStrategy>();
		}

		adGroups.put(data.getAdType(), data);
	}

	/**
	 * AdType.Null asks whether any group is loaded at all; any other type needs a group with at
	 * least one platform item. An exception here, such as a group without an item list, is logged
	 * and gives false.
	 */
	public boolean hasAd(com.tencent.ad.model.AdStrategy.AdType adType) {
		boolean flag = false;
		try {
			if (adGroups != null && !adGroups.isEmpty()) {
				if (adType == com.tencent.ad.model.AdStrategy.AdType.Null) {
					flag = true;
				} else if (adGroups.containsKey(adType)) {
					com.tencent.ad.model.AdStrategy group = adGroups.get(adType);
					if (group.getAdItems().size() > 0) {
						flag = true;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return flag;
	}

	/**
	 * The slot is saved before anything is posted so later play callbacks can find it. When
	 * ConfigStore.enabled is set, selection is skipped and only message 8 (onPlaying) goes to the
	 * listener. Otherwise message 2 runs handleShow, or message 1 reports no ad when the AD group
	 * is missing or empty.
	 */
	public void showAd(com.tencent.ad.model.AdSlotState data) {
		Logger.logInfo("showAd : " + data.position + "=>" + data.loaded);
		saveItem(data);
		if (ConfigStore.enabled) {
			sendShowCallback(data);
		} else {
			Message msg = new Message();
			msg.obj = data;
			if (hasAd(com.tencent.ad.model.AdStrategy.AdType.AD)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * Same flow as showAd, but it checks the Video group; a missing Video group still ends in
	 * message 1 here, and the fallback to AD happens only in handleShow.
	 */
	public void showVideo(com.tencent.ad.model.AdSlotState data) {
		Logger.logInfo("showVideo : " + data.position + "=>" + data.loaded);
		saveItem(data);
		if (ConfigStore.enabled) {
			sendShowCallback(data);
		} else {
			Message msg = new Message();
			msg.obj = data;
			if (hasAd(com.tencent.ad.model.AdStrategy.AdType.Video)) {
				msg.what = 2;
				getHandler().sendMessage(msg);
			} else {
				msg.what = 1;
				getHandler().sendMessage(msg);
			}
		}
	}

	/**
	 * Unlike showAd and showVideo, banners ignore ConfigStore.enabled and always go through
	 * selection or the no-ad message.
	 */
	public void showBanner(com.tencent.ad.model.AdSlotState data) {
		Logger.logInfo("showBanner : " + data.position + "=>" + data.loaded);
		saveItem(data);
		Message msg = new Message();
		msg.obj = data;
		if (hasAd(com.tencent.ad.model.AdStrategy.AdType.Banner)) {
			msg.what = 2;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1;
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * Same as showBanner but for the Native group.
	 */
	public void showNative(com.tencent.ad.model.AdSlotState data) {
		Logger.logInfo("showNAtive : " + data.position + "=>" + data.loaded);
		saveItem(data);
		Message msg = new Message();
		msg.obj = data;
		if (hasAd(com.tencent.ad.model.AdStrategy.AdType.Native)) {
			msg.what = 2;
			getHandler().sendMessage(msg);
		} else {
			msg.what = 1;
			getHandler().sendMessage(msg);
		}
	}

	/**
	 * An item qualifies when its channel's show count is below the item's priority and its
	 * platform reports ready. Video items are checked first with no cooldown. After that, the AD
	 * group is used as a fallback only once the cooldown has passed: with adStatus 30 and 12 s
	 * since initTime, 12000 < 30000, so the method returns false.
	 */
	public boolean canShowVideo() {
		try {
			com.tencent.ad.model.AdStrategy adVideo = adGroups.get(com.tencent.ad.model.AdStrategy.AdType.Video);

			com.tencent.ad.model.AdPlatformItem item = null;

			ChannelType channelType = ChannelType.Null;

			Iterator<com.tencent.ad.model.AdPlatformItem> listIt = adVideo.getAdItems().iterator();
			while (listIt.hasNext()) {
				item = listIt.next();
				channelType = item.getPlatform();
				if (channelType != ChannelType.Null) {
					if (getShowCount(channelType, com.tencent.ad.model.AdStrategy.AdType.Video) < item.getPriority()
							&& com.tencent.ads.core.AdScheduler.getManager(channelType).checkReady(com.tencent.ad.model.AdStrategy.AdType.Video)) {
						return true;
					}
				}
			}
			if (System.currentTimeMillis() - com.tencent.ad.AdManager.initTime < com.tencent.ad.AdManager.adStatus * 1000) {
				Logger.logDebug("广告冷却中,冷却时间" + com.tencent.ad.AdManager.adStatus);
				return false;
			}

			com.tencent.ad.model.AdStrategy ad = adGroups.get(com.tencent.ad.model.AdStrategy.AdType.AD);
			Iterator<com.tencent.ad.model.AdPlatformItem> listAd = ad.getAdItems().iterator();
			while (listAd.hasNext()) {
				item = listAd.next();
				channelType = item.getPlatform();
				// In the fallback, sprinkle is always skipped, and admob or facebook are skipped
				// while their enabled flag is 0, matching the filter in handleShow.
				if (channelType != ChannelType.Null && !(channelType == ChannelType.admob && admobEnabled == 0) && !(channelType == ChannelType.facebook && facebookEnabled == 0) && channelType != ChannelType.sprinkle) {
					if (getShowCount(channelType, com.tencent.ad.model.AdStrategy.AdType.AD) < item.getPriority()
							&& com.tencent.ads.core.AdScheduler.getManager(channelType).checkReady(com.tencent.ad.model.AdStrategy.AdType.AD)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return false;
	}
	/**
	 * The cooldown check comes first, so no AD item is looked at while it runs. Unlike the
	 * fallback in canShowVideo, no channel is excluded here by the enabled flags.
	 */
	public boolean canShowAd() {
		try {
			if (System.currentTimeMillis() - com.tencent.ad.AdManager.initTime < com.tencent.ad.AdManager.adStatus * 1000) {
				Logger.logDebug("广告冷却中,冷却时间" + com.tencent.ad.AdManager.adStatus);
				return false;
			}
			com.tencent.ad.model.AdStrategy ad = adGroups.get(com.tencent.ad.model.AdStrategy.AdType.AD);
			// currentList is a shared scratch field that this method, canShowBanner and
			// isAdAvailable overwrite.
			currentList = ad.getAdItems();
			Iterator<com.tencent.ad.model.AdPlatformItem> listAd = currentList.iterator();
			while(listAd.hasNext()){
				com.tencent.ad.model.AdPlatformItem item = listAd.next();
				ChannelType channelType = item.getPlatform();
				if(channelType != ChannelType.Null){
					if(getShowCount(channelType, com.tencent.ad.model.AdStrategy.AdType.AD) < item.getPriority()
							&& com.tencent.ads.core.AdScheduler.getManager(channelType).checkReady(
							com.tencent.ad.model.AdStrategy.AdType.AD)){
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	/**
	 * Banners have no cooldown check; a missing Banner group throws inside the try and gives
	 * false.
	 */
	public boolean canShowBanner() {
		try {
			com.tencent.ad.model.AdStrategy ad = adGroups.get(com.tencent.ad.model.AdStrategy.AdType.Banner);
			currentList = ad.getAdItems();
			Iterator<com.tencent.ad.model.AdPlatformItem> listAd = currentList.iterator();
			while(listAd.hasNext()){
				com.tencent.ad.model.AdPlatformItem item = listAd.next();
				ChannelType channelType = item.getPlatform();
				if(channelType != ChannelType.Null){
					if(getShowCount(channelType, com.tencent.ad.model.AdStrategy.AdType.Banner) < item.getPriority()
							&& com.tencent.ads.core.AdScheduler.getManager(channelType).checkReady(
							com.tencent.ad.model.AdStrategy.AdType.Banner)){
						return true;
					}
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
		return false;
	}

	private Handler handler = null;

	/**
	 * Created on the main looper, so handleShow and every listener callback run on the UI thread
	 * whichever thread posts. Message codes are 1 no ad, 2 show, 4 init platforms, 5 play failed,
	 * 6 play succeeded, 8 playing, 9 limit reached and 11 parse config.
	 */
	private Handler getHandler() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message message) {
					com.tencent.ad.model.AdSlotState data = (com.tencent.ad.model.AdSlotState) message.obj;
					switch (message.what) {
						case 1:
							if (data != null && data.listener != null) {
								data.listener.onNoAd(data.adType.value);
							}
							// A reload is requested only when no config status has been parsed and
							// no group exists, so an ordinary no-ad result after config loads does
							// not refetch.
							if (!hasStatus && !hasAd(com.tencent.ad.model.AdStrategy.AdType.Null)) {
								AdController.loadAdData();
							}

							break;

						case 2:
							handleShow(data);
							break;

						case 4:
							// Posted by requestData after the ad groups are parsed, so the
							// platforms initialise on the main thread.
							com.tencent.ads.core.AdScheduler.initAll();
							break;

						case 5:
							if (data != null) {
								if (data.listener != null) {
									Logger.logWarn("播放失败");
									data.listener.onPlayFail(data.adType.value);
								}
							}
							break;

						case 6:
							if (data != null) {
								if (data.listener != null) {
									Logger.logWarn("播放成功");
									data.listener.onPlaySuccess(data.adType.value);
								}
							}
							break;

						case 8:
							if (data != null) {
								if (data.listener != null) {
									data.listener.onPlaying(data.adType.value);
								}
							}
							break;

						case 9:
							if (data != null) {
								if (data.listener != null) {
									data.listener.onLimit(data.adType.value);
								}
							}
							break;

						case 11:
							// Posted by fetchNetData from its background thread, so parsing and
							// the messages it posts start from the main thread.
							requestData();
							break;

					}

					super.handleMessage(message);
				}
			};
		}
		return handler;
	}


	/**
	 * Result of selectAd. A source of ChannelType.Null means no channel was picked, allowed
	 * carries the group's position check, and hasCandidates tells handleShow whether to report a
	 * limit (message 9) or no ad (message 1).
	 */
	private class AdSelection {
		public ChannelType source;

		public boolean allowed;

		public boolean hasCandidates = true;
	}

	/**
	 * Picks a channel for the slot and shows it, or reports why it cannot. fallbackShown is reset
	 * first because the Video branch of the switch reads it, and a value left from an earlier call
	 * would send a video request to showAd.
	 */
	private void handleShow(com.tencent.ad.model.AdSlotState item) {

		fallbackShown=false;

		if (item != null) {
			AdSelection selection = getInstance().selectAd(item.adType, item.position, item.platform);
			Logger.logWarn(selection.source.GetName());

			ArrayList<com.tencent.ad.model.AdPlatformItem> list = new ArrayList<com.tencent.ad.model.AdPlatformItem>();

			// No channel qualified. For a video slot outside the cooldown, the first qualifying AD
			// item is used, with the same filters as canShowVideo. The slot is rewritten as AD at
			// position 100 and saved again, so play callbacks reported for AD at 100 reach this
			// slot's listener. The new selection is marked allowed so the position check below
			// passes.
			if (selection.source == ChannelType.Null){
				int closeFlag=0;
				// 视频->广告
				if (item.adType == com.tencent.ad.model.AdStrategy.AdType.Video) {
					if (System.currentTimeMillis() - com.tencent.ad.AdManager.initTime < com.tencent.ad.AdManager.adStatus * 1000) {
						Logger.logDebug("广告冷却中,冷却时间" + com.tencent.ad.AdManager.adStatus);
						// closeFlag 1 means the cooldown blocked the fallback; it suppresses the
						// onAdCallback below but not the message to the listener.
						closeFlag=1;
					} else {
						com.tencent.ad.model.AdStrategy adGroup = adGroups.get(com.tencent.ad.model.AdStrategy.AdType.AD);
						if (adGroup != null) {
							list = adGroup.getAdItems();
							if (list != null && list.size() > 0) {
								for(com.tencent.ad.model.AdPlatformItem platformItem : list){
									ChannelType channelType = platformItem.getPlatform();
									if(channelType != ChannelType.Null){
										if(channelType == ChannelType.admob && admobEnabled == 0)
											continue;
										if(channelType == ChannelType.facebook && facebookEnabled == 0)
											continue;
										if(channelType == ChannelType.sprinkle)
											continue;
										if(getShowCount(channelType, com.tencent.ad.model.AdStrategy.AdType.AD) < platformItem.getPriority()
												&& com.tencent.ads.core.AdScheduler.getManager(channelType).checkReady(
												com.tencent.ad.model.AdStrategy.AdType.AD)){
											item.position = 100;
											item.adType = com.tencent.ad.model.AdStrategy.AdType.AD;
											saveItem(item);
											selection = new AdSelection();
											selection.source = platformItem.getPlatform();
											selection.hasCandidates = false;
											selection.allowed = true;
											fallbackShown=true;
											break;
										}
									}
								}
							}
						}
					}
				}

				if (selection.source == ChannelType.Null) {
					if(closeFlag==0)
					{
						try {
							for(com.tencent.ad.model.AdPlatformItem platformItem : adGroups.get(item.adType).getAdItems()){
								ChannelType channelType = platformItem.getPlatform();
								if(channelType != ChannelType.Null && item.platform != ChannelType.Null && channelType != item.platform){
								}
							}
							if(item.adType == com.tencent.ad.model.AdStrategy.AdType.Video){
								for(com.tencent.ad.model.AdPlatformItem platformItem : adGroups.get(com.tencent.ad.model.AdStrategy.AdType.AD).getAdItems()){
									ChannelType channelType = platformItem.getPlatform();
									if(channelType != ChannelType.Null && (channelType != ChannelType.admob || admobEnabled != 0)
											&& (channelType != ChannelType.facebook || facebookEnabled != 0) && channelType == ChannelType.sprinkle){
									}
								}
							}
						} catch (Exception e) {
							Logger.logException(e);
						}
						// Outside the cooldown, a failed non-banner request also reports
						// onAdCallback with 0 for this position.
						if (item.adType != com.tencent.ad.model.AdStrategy.AdType.Banner)
							com.tencent.ad.AdManager.onAdCallback(0, item.position);
					}

					Message msg = new Message();
					msg.obj = item;
					// hasCandidates comes from selectAd and is true only when the slot's own group
					// had items. In that case the listener gets onLimit, because every item was
					// filtered by count, readiness or requested platform; otherwise it gets
					// onNoAd.
					if (selection.hasCandidates) {
						msg.what = 9;
						getHandler().sendMessage(msg);
						return;
					} else {
						msg.what = 1;
						getHandler().sendMessage(msg);
						return;
					}
				}
			}

			try {
				// 广告本身没有被允许显示
				if (!selection.allowed) {
					getHandler().obtainMessage(1, item).sendToTarget();
					Logger.logInfo(item.adType + " , 当前位置(渠道)的广告不能显示(服务器控制) , " + item.position);

					if (item.adType != com.tencent.ad.model.AdStrategy.AdType.Native	&& item.adType != com.tencent.ad.model.AdStrategy.AdType.Banner) {
						com.tencent.ad.AdManager.onAdCallback(0, item.position);
					}

					return;
				}
			} catch (Exception e) {
				Logger.logException(e);
			}

			getInstance().reportEvent(selection.source, item.position, item.adType == com.tencent.ad.model.AdStrategy.AdType.Video ? "Video" : "Ad");

			BaseAdPlatform adPlatform = com.tencent.ads.core.AdScheduler.getManager(selection.source);

			// item.adType may already have been changed to AD by the fallback above, so a fallback
			// slot takes the AD case.
			switch (item.adType) {
				case Video:

					// Both paths show the loading view first; the platform's showAd is used only
					// when fallbackShown was set.
					if(!fallbackShown) {
						AdController.showLoading(selection.source , item.adType);
						adPlatform.showVideo(item.position);
					} else {

						AdController.showLoading(selection.source , item.adType);
						adPlatform.showAd(item.position);

					}


					break;
				case AD:
					// ConfigStore "ad_break" defaults to "off", which shows the ad at once. Any
					// other value first shows a SplashDialog on the UI thread and calls showAd
					// from its onComplete. The loading view appears only for slots marked loaded.
					if ("off".equals(ConfigStore.getString("ad_break","off"))) {
						if (item.loaded) {
							AdController.showLoading(selection.source, item.adType);
						}
						com.tencent.ads.core.AdScheduler.getManager(selection.source).showAd(item.position);
					} else {
						if (item.loaded) {
							AdController.showLoading(selection.source , item.adType);
						}
						// The selection is copied to a final local so the anonymous callback can
						// read its source after handleShow returns.
						final AdSelection m = selection;

						AdController.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new SplashDialog(AdController.getActivity(), new OnCompleteCallback() {
									@Override
									public void onComplete() {

										com.tencent.ads.core.AdScheduler.getManager(m.source).showAd(item.position);
									}
								}).show();
							}
						});
					}

					break;
				case Banner:
					com.tencent.ads.core.AdScheduler.getManager(selection.source).showBanner(item.position);
					break;
				case Native:
					com.tencent.ads.core.AdScheduler.getManager(selection.source).showNative(item.position);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Config JSON text. An empty string means nothing has been loaded yet. fetchNetData sets it to
	 * null after a failed fetch, which also makes requestData read the bundled asset.
	 */
	private String cachedData = "";

	/**
	 * With nothing cached, parsing waits for the network: waitingForNet tells fetchNetData to post
	 * message 11 with whatever it gets. With a cached copy, parsing starts at once and the fetch
	 * only refreshes SharedPreferences for the next launch. The preferences are read through
	 * AdController's activity, not the context argument.
	 */
	public void loadCachedData(Context context) {
		cachedData = AdController.getActivity().getSharedPreferences("net_data_file", Context.MODE_PRIVATE)
				.getString("net_data_key", "");
		if ("".equals(cachedData)) {
			Logger.logDebug("缓存没有数据");
			waitingForNet = true;
			fetchNetData(context);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					getInstance().fetchNetData(AdController.getActivity());
				}
			}).start();
			Logger.logDebug("缓存有数据");
			requestData();
		}
	}

	/**
	 * Loads the config text from cachedData or from the bundled asset, then copies its settings
	 * into static fields, ConfigStore overrides, cover ads and ad groups. Nothing is applied
	 * unless "status" is 1. An exception at any step logs, shows a toast and leaves whatever was
	 * applied before it in place.
	 */
	public void requestData() {
		if (requesting) {
			Logger.logWarn("正在请求数据中，不需要重复请求...");
			return;
		}

		requesting = true;
		try {
			if (cachedData == null || "".equals(cachedData)) {
				// The asset holds hex text, which is turned into bytes and then DES-decrypted into
				// the JSON string.
				cachedData = AssetReader.readAsset(AdController.getActivity(), AdResources.ResourcePaths.getDataConfig());
				byte[] bs = DesCipherUtil.hexToBytes(cachedData);
				cachedData = new String(DesCipherUtil.decryptBytes(bs));

				if (!"".equals(cachedData)) {
					Logger.logInfo("Local Data => " + cachedData);
				} else {
					// An empty decryption result stops here; requesting stays set, so later calls
					// also return early.
					com.tencent.ad.AdManager.showToast("广告数据异常!");
					return;
				}
			} else {
				Logger.logInfo("SharedPreferences Data => " + cachedData);
			}

			if (cachedData != null && !"".equals(cachedData)) {
				JSONObject json = new JSONObject(cachedData);
				if (json.has("status")) {
					// 广告状态
					hasStatus = true;

					// A missing or non-numeric status reads as 0, which skips every setting even
					// though hasStatus is already set.
					int status = JsonUtil.optInt(json, "status", 0);
					if (status == 1) {
						// Each JSON key below is copied into the static field on the line after
						// it; the field names differ from the keys, so go by the key when tracing
						// a setting.
						if (json.has("first_start_time")) {
							com.tencent.ad.AdManager.lastAdType = json.getInt("first_start_time");
						}

						if (json.has("next_show_time")) {
							com.tencent.ad.AdManager.adStatus = json.getInt("next_show_time");
						}

						if (json.has("video_interval_time")) {
							com.tencent.ad.AdManager.lastClickTime = json.getInt("video_interval_time");
						}

						if (json.has("ad_init_amount")) {
							com.tencent.ad.AdManager.rewardIntervalSeconds =  json.getInt("ad_init_amount");
						}

						if (json.has("video_init_amount")) {
							com.tencent.ad.AdManager.adIntervalSeconds = json.getInt("video_init_amount");
						}
						if (json.has("ad_init_delay")) {
							com.tencent.ad.AdManager.loadCount = json.getInt("ad_init_delay");
						}

						if (json.has("video_init_delay")) {
							com.tencent.ad.AdManager.closeTime = json.getInt("video_init_delay");
						}


						if (json.has("fb_share_amount")) {
							com.tencent.ad.AdManager.maxAdCount = json.getInt("fb_share_amount");
						}

						if (json.has("fb_share_time")) {
							com.tencent.ad.AdManager.lastVideoTime = json.getInt("fb_share_time");
						}

						if (json.has("evaluate_delay_time")) {
							com.tencent.ad.AdManager.lastOtherTime = json.getInt("evaluate_delay_time");
						}

						if (json.has("check_install")) {
							com.tencent.ad.AdManager.adOrientation = json.getInt("check_install");
						}

						if (json.has("is_pop_attention")) {
							com.tencent.ad.AdManager.bannerPosition = json.getInt("is_pop_attention");
						}

						if (json.has("attention_type")) {
							com.tencent.ad.AdManager.nativePosition = json.getInt("attention_type");
						}

						if (json.has("screen_video_delay_time")) {
							com.tencent.ad.AdManager.lastGameTime = json.getInt("screen_video_delay_time");
						}

						if (json.has("obb")) {
							com.tencent.ad.AdManager.bannerState = json.getInt("obb");
							if (com.tencent.ad.AdManager.bannerState == 1) {
								Logger.logDebug("obb:1");
								// An "obb" value of 1 also asks for the storage permission through
								// the AdController activity.
								PermissionManager.getInstance().requestStoragePermission(AdController.getActivity());
							}
						}

						if (json.has("is_pay_free_ad")) {
							com.tencent.ad.AdManager.isAdEnabled = json.getInt("is_pay_free_ad") == 1;
						}

						if (json.has("ad_control")) {
							JSONArray allData = json.getJSONArray("ad_control");
							// Each entry is split on "@" and the text between the first and second
							// "@" is read as "key=value" pairs separated by "|". For example
							// "x@a=1|b=2" gives a→"1" and b→"2". An entry with no "@" throws, and
							// the outer catch ends parsing there.
							ConfigStore.activeGroup = -1;

							for (int i = 0; i < allData.length(); i++) {
								String originalData = allData.getString(i);
								String data = originalData.split("@", -1)[1];
								String[] ads = data.split("\\|");

								for (int j = 0; j < ads.length; j++) {
									// 如果不存在则添加; an entry without "=" is skipped, "key=" keeps an empty value
									if (!ads[j].contains("=")) {
										continue;
									}
									String key = ads[j].split("=")[0].trim();
									String value = ads[j].split("=", -1)[1].trim();
									// The first value seen for a key wins, so keys already in
									// overrides, or set earlier by ad_control, are not changed by
									// later entries or by other_params.
									if (!ConfigStore.overrides.containsKey(key)) {
										ConfigStore.overrides.put(key, value);
									}
								}
							}
						}

						if (json.has("unity_control")) {
							JSONObject unityControl = json.getJSONObject("unity_control");
							if (unityControl.has("unityId")) {
								// unity渠道的游戏id
								NetworkCountryFilter.getInstance().unityId = unityControl.getString("unityId");
							}
							if (unityControl.has("country")) {
								// 展示广告的所在的国家
								JSONArray data = unityControl.getJSONArray("country");
								if (data.length() > 0) {
									for (int i = 0; i < data.length(); i++) {
										// Country entries are appended to allowedCountries; the
										// list is not cleared first.
										NetworkCountryFilter.getInstance().allowedCountries.add(data.get(i));
									}
								}
							}
						}

						if (json.has("other_params")) {
							String data = json.getString("other_params");
							// Pairs are separated by ";" and written "key=value"; pieces without
							// "=" are skipped. A single pair without ";" goes through the else
							// branch below.
							if (data.contains(";")) {
								String[] strs = data.split(";");
								if (strs.length > 0) {
									for (String d : strs) {
										if (d.contains("=")) {
											// 如果不存在则添加
											String key = d.split("=")[0].trim();
											String value = d.split("=")[1].trim();
											if (!ConfigStore.overrides.containsKey(key)) {
												ConfigStore.overrides.put(key, value);
											}
										}
									}
								}
							} else if (data.contains("=")) {
								// 只有一个值
								// 如果不存在则添加
								String key = data.split("=")[0].trim();
								String value = data.split("=")[1].trim();
								if (!ConfigStore.overrides.containsKey(key)) {
									ConfigStore.overrides.put(key, value);
								}
							}
						}


						if (json.has("coverParam")) {
							JSONArray coverParams = json.optJSONArray("coverParam");

							if (coverParams != null && coverParams.length() > 0) {
								for (int i = 0; i < coverParams.length(); i++) {
									JSONObject item = coverParams.getJSONObject(i);
									// Each element may hold several ext configs; all of them are
									// stored by extId.
									List<com.tencent.ad.model.AdExtConfig> exts = com.tencent.ad.model.AdExtConfig.parseExtList(item);
									if (exts != null && exts.size() != 0) {
										for (int j = 0; j < exts.size(); j++) {
											coverAds.put(exts.get(j).extId, exts.get(j));
										}
									}
								}
							}
						}

						if(json.has("ad_position_rank")){
							JSONArray items = json.optJSONArray("ad_position_rank");

							if(items != null && items.length() > 0){
								// The rank list is replaced only when the array is non-empty, so
								// an empty or missing array keeps the previous records.
								com.tencent.ad.AdManager.adRecords = new ArrayList<com.tencent.ad.model.AdRankInfo>();
								for(int i = 0; i < items.length(); ++i) {
									JSONObject itemObject = items.getJSONObject(i);
									com.tencent.ad.model.AdRankInfo rankItem = new com.tencent.ad.model.AdRankInfo(itemObject);
									com.tencent.ad.AdManager.adRecords.add(rankItem);
								}
							}
						}

						JSONArray data = json.optJSONArray("data");

						if (data != null && data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								// A fresh AdStrategy per element; putAdGroup keeps the last group
								// for each ad type.
								com.tencent.ad.model.AdStrategy group = new com.tencent.ad.model.AdStrategy();

								JSONObject item = data.getJSONObject(i);
								Logger.logInfo("parse data:" + item.toString());
								group.parseFromJson(item);
								AdManager.getInstance().putAdGroup(group);
								if (group.getAdType() == com.tencent.ad.model.AdStrategy.AdType.AD) {
									AdManager.getInstance().adCdTime = JsonUtil.optIntParsed(item, "ad_cd", 0) * 1000;
								}
							}

							// Platforms are initialised only when "data" has at least one group;
							// otherwise message 4 is never posted.
							com.tencent.ad.AdManager.adMode = ConfigStore.getString("ad_loading", "off");
							getHandler().sendEmptyMessage(4);
						}
					}
				}
			}

		} catch (Exception e) {
			Logger.logException(e);
			com.tencent.ad.AdManager.showToast("广告数据异常!");
		}
	}

	/**
	 * Set only by loadCachedData when no cached copy exists; it decides whether a successful fetch
	 * is handed to requestData or only saved.
	 */
	private boolean waitingForNet = false;

	/**
	 * Runs the fetch on a new thread with at most two tries; an empty string triggers the second
	 * try.
	 */
	public void fetchNetData(final Context context) {
		try {
			new Thread() {
				@Override
				public void run() {
					String s = "";
					for (int i = 0; i < 2; i ++) {
						s = new EncryptedConfigFetcher(context).fetchConfig();
						if ("".equals(s)) {
							continue;
						} else {
							FacebookStats.logAdConfigSuccess();
							break;
						}
					}

					// On failure cachedData is set to null and message 11 is posted, so
					// requestData falls back to the bundled asset. If requestData already ran from
					// the cache, the requesting flag makes that message do nothing.
					if (s == null || "".equals(s)) {
						FacebookStats.logAdConfigFail();
						cachedData = null;
						getHandler().sendEmptyMessage(11);
						return;
					}

					try {
						// The fetched text is decrypted before parsing, and only a status of 1
						// counts as usable.
						String data = DesCipherUtil.decrypt(s);

						if (!"".equals(data)) {
							JSONObject json = new JSONObject(data);
							int status = JsonUtil.optInt(json, "status", 0);
							if (status == 1) {
								Logger.logDebug("联网数据<----->1" + data);

								if (waitingForNet) {
									cachedData = data;
									getHandler().sendEmptyMessage(11);
								}

								// commit writes the preferences synchronously, which is acceptable
								// here because this runs on the background thread.
								context.getSharedPreferences("net_data_file", Context.MODE_PRIVATE).edit()
										.putString("net_data_key", data).commit();
								return;
							}
						}
					} catch (Exception e) {
						Logger.logException(e);
					}
					// no usable data: a first start with nothing cached reads the local config
					if (waitingForNet) {
						cachedData = null;
						getHandler().sendEmptyMessage(11);
					}
				}
			}.start();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Returns the channel for one show, or ChannelType.Null. Every mode uses the same candidate
	 * test: the channel is not Null, it matches the requested platform when one is given, its show
	 * count is below the item's priority, and its platform reports ready. The group's PopType
	 * decides how one candidate is chosen.
	 */
	public AdSelection selectAd(com.tencent.ad.model.AdStrategy.AdType adType, int position, ChannelType platform) {
		AdSelection selection = new AdSelection();
		selection.source = ChannelType.Null;
		selection.allowed = false;
		selection.hasCandidates = false;
		if (hasAd(adType)) {
			com.tencent.ad.model.AdStrategy group = adGroups.get(adType);
			try {
				// If the position check throws, the show is allowed rather than blocked.
				selection.allowed = group.isPositionShown(position);
			} catch (Exception e) {
				selection.allowed = true;
				Logger.logException(e);
			}
			ArrayList<com.tencent.ad.model.AdPlatformItem> list = group.getAdItems();
			if (list != null && list.size() > 0) {
				selection.hasCandidates = list.size() > 0;
				ArrayList<com.tencent.ad.model.AdPlatformItem> candidates = new ArrayList<com.tencent.ad.model.AdPlatformItem>();
				// a requested platform that reached its show limit is no longer preferred
				if (platform != ChannelType.Null) {
					for (com.tencent.ad.model.AdPlatformItem item : list) {
						if (item.getPlatform() == platform) {
							if (getShowCount(platform, adType) >= item.getPriority()) {
								platform = ChannelType.Null;
							}
							break;
						}
					}
				}
				// Weighted random choice: with weights 3 and 1 the total is 4, nextInt(4) gives 0
				// to 3, values 0 to 2 fall under the first item's sum of 3 and 3 picks the second.
				// Items of weight 0 are never picked, and a total of 0 gives Null.
				if (group.getPopType() == com.tencent.ad.model.AdStrategy.PopType.概率) {
					// weighted random choice
					int totalWeight = 0;
					for (com.tencent.ad.model.AdPlatformItem item : list) {
						ChannelType channel = item.getPlatform();
						if (channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
								&& getShowCount(channel, adType) < item.getPriority()
								&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
							totalWeight += item.getWeight();
							candidates.add(item);
						}
					}
					if (candidates.size() > 0 && totalWeight > 0) {
						int random = new Random().nextInt(totalWeight);
						int sum = 0;
						for (com.tencent.ad.model.AdPlatformItem item : candidates) {
							sum += item.getWeight();
							if (random < sum) {
								selection.source = item.getPlatform();
								break;
							}
						}
					}
				} else if (group.getPopType() == com.tencent.ad.model.AdStrategy.PopType.顺序) {
					for (com.tencent.ad.model.AdPlatformItem item : list) {
						ChannelType channel = item.getPlatform();
						if (channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
								&& getShowCount(channel, adType) < item.getPriority()
								&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
							candidates.add(item);
						}
					}
					// Picks the candidate with the highest weight; ties go to the one listed
					// first.
					if (candidates.size() > 0) {
						ArrayList<com.tencent.ad.model.AdPlatformItem> ordered = new ArrayList<com.tencent.ad.model.AdPlatformItem>();
						int maxWeight = 0;
						for (int i = 0; i < candidates.size(); i++) {
							com.tencent.ad.model.AdPlatformItem item = candidates.get(i);
							ordered.add(item);
							maxWeight = Math.max(maxWeight, item.getWeight());
						}
						for (com.tencent.ad.model.AdPlatformItem item : ordered) {
							if (maxWeight == item.getWeight()) {
								selection.source = item.getPlatform();
								break;
							}
						}
					}
				} else if (group.getPopType() == com.tencent.ad.model.AdStrategy.PopType.切换) {
					int maxScore = Integer.MIN_VALUE;
					for (com.tencent.ad.model.AdPlatformItem item : list) {
						ChannelType channel = item.getPlatform();
						if (channel != ChannelType.sprinkle && channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
								&& getShowCount(channel, adType) < item.getPriority()
								&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
							maxScore = Math.max(maxScore, item.score);
							candidates.add(item);
						}
					}
					if (candidates.size() > 0) {
						ArrayList<com.tencent.ad.model.AdPlatformItem> top = new ArrayList<com.tencent.ad.model.AdPlatformItem>();
						int maxWeight = Integer.MIN_VALUE;
						for (int i = 0; i < candidates.size(); i++) {
							com.tencent.ad.model.AdPlatformItem item = candidates.get(i);
							if (item.score >= maxScore) {
								top.add(item);
								maxWeight = Math.max(maxWeight, item.getWeight());
							}
						}
						for (com.tencent.ad.model.AdPlatformItem item : top) {
							if (maxWeight == item.getWeight()) {
								selection.source = item.getPlatform();
								item.score--;
								break;
							}
						}
					} else {
						// Used only when no non-sprinkle channel qualifies; the loop does not
						// break, so the last qualifying sprinkle item wins.
						for (com.tencent.ad.model.AdPlatformItem item : list) {
							ChannelType channel = item.getPlatform();
							if (channel == ChannelType.sprinkle && channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
									&& getShowCount(channel, adType) < item.getPriority()
									&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
								selection.source = item.getPlatform();
							}
						}
					}
				} else if (group.getPopType() == com.tencent.ad.model.AdStrategy.PopType.优先) {
					int maxScore = Integer.MIN_VALUE;
					int maxWeight = Integer.MIN_VALUE;
					// first is the first listed item whether or not it is a candidate.
					com.tencent.ad.model.AdPlatformItem first = null;
					for (int i = 0; i < list.size(); i++) {
						com.tencent.ad.model.AdPlatformItem item = list.get(i);
						ChannelType channel = item.getPlatform();
						if (i == 0) {
							first = item;
						}
						if (channel != ChannelType.sprinkle && channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
								&& getShowCount(channel, adType) < item.getPriority()
								&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
							maxScore = Math.max(maxScore, item.score);
							candidates.add(item);
						}
					}
					if (candidates.size() > 0) {
						// on turn 1 the first configured platform is taken while it is a candidate
						if (priorityTurn != 1 || !candidates.contains(first)) {
							ArrayList<com.tencent.ad.model.AdPlatformItem> top = new ArrayList<com.tencent.ad.model.AdPlatformItem>();
							for (int i = 0; i < candidates.size(); i++) {
								com.tencent.ad.model.AdPlatformItem item = candidates.get(i);
								if (item.score >= maxScore) {
									top.add(item);
									maxWeight = Math.max(maxWeight, item.getWeight());
								}
							}
							for (com.tencent.ad.model.AdPlatformItem item : top) {
								if (maxWeight == item.getWeight()) {
									selection.source = item.getPlatform();
									item.score--;
									break;
								}
							}
						} else {
							// Subtracting 10000 drops the first item below the others in later
							// score ranking, so the next call picks another channel.
							selection.source = first.getPlatform();
							first.score -= 10000;
						}
					} else {
						for (com.tencent.ad.model.AdPlatformItem item : list) {
							ChannelType channel = item.getPlatform();
							if (channel == ChannelType.sprinkle && channel != ChannelType.Null && (platform == ChannelType.Null || channel == platform)
									&& getShowCount(channel, adType) < item.getPriority()
									&& com.tencent.ads.core.AdScheduler.getManager(channel).checkReady(adType)) {
								selection.source = item.getPlatform();
							}
						}
					}
					// The turn is compared by platform, not by item. With A first and B second,
					// both ready, the picks run A, then B by score, then A again because the turn
					// went back to 1.
					if (selection.source == first.getPlatform()) {
						priorityTurn = 2;
					} else {
						priorityTurn = 1;
					}
				}
			}
		}
		return selection;
	}

	/**
	 * Compares the channel's show count with the priority of the first item for that channel in
	 * the type's group; a missing group or an absent channel gives false.
	 */
	public boolean isAdAvailable(ChannelType channel, com.tencent.ad.model.AdStrategy.AdType adType) {
		int count = getShowCount(channel, adType);
		com.tencent.ad.model.AdStrategy adGroup = adGroups.get(adType);
		if (adGroup != null) {
			currentList = adGroup.getAdItems();
		} else {
			currentList = null;
		}
		if (currentList != null && currentList.size() > 0) {
			for (com.tencent.ad.model.AdPlatformItem item : currentList) {
				if (item.getPlatform() == channel) {
					return count < item.getPriority();
				}
			}
		}
		return false;
	}

	/**
	 * Returns 0 for a pair never recorded; an exception is logged and also gives 0.
	 */
	public int getShowCount(ChannelType channel, com.tencent.ad.model.AdStrategy.AdType adType) {
		int count = 0;
		try {
			if (showCounts == null) {
				showCounts = new HashMap<String, Integer>();
			}

			String s = channel.GetName() + "_" + adType.name();

			if (showCounts.containsKey(s)) {
				count = showCounts.get(s);
				Logger.logDebug(s + "展示次数：" + count);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return count;
	}

	/**
	 * Adds one to the in-memory count for the channel and type, starting at 1, and one to today's
	 * stored count for the position.
	 */
	public void recordShow(ChannelType channel, com.tencent.ad.model.AdStrategy.AdType adType,int position) {

		try {
			String key = channel + "_" + adType.name();


			if (showCounts == null) {
				showCounts = new HashMap<String, Integer>();
			}
			if (showCounts.containsKey(key)) {
				int count = showCounts.get(key);
				showCounts.put(key, count + 1);

			} else {
				showCounts.put(key, 1);
			}
			// today's count of the position, which its ext_limit caps
			String day = positionShowKey(position);
			ConfigStore.setPrefsInt(day, ConfigStore.getPrefsInt(day, 0) + 1);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Reads today's count only; a new date gives a new key, so the count starts again at 0.
	 */
	public int getPositionShowCount(int position) {
		int ret = 0;
		try {
			ret = ConfigStore.getPrefsInt(positionShowKey(position), 0);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return ret;
	}

	/**
	 * Uses SimpleDateFormat with the device's default time zone, so the key changes at local
	 * midnight; earlier days' keys stay in preferences.
	 */
	private String positionShowKey(int position) {
		return "position_" + position + "_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public void reportEvent(ChannelType channel, int position, String category) {
	}

	/**
	 * If no slot was stored for this type and position, the message carries null and the handler
	 * skips the listener.
	 */
	public void notifyPlayFailed(com.tencent.ad.model.AdStrategy.AdType adType, int position) {
		final com.tencent.ad.model.AdSlotState data = getInstance().getItem(adType, position);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = data;
		getHandler().sendMessage(msg);
	}

	public void notifyPlaySuccess(com.tencent.ad.model.AdStrategy.AdType adType, int position) {
		final com.tencent.ad.model.AdSlotState data = getInstance().getItem(adType, position);
		// The close time is recorded only for AD slots marked loaded.
		if (data != null && data.adType == com.tencent.ad.model.AdStrategy.AdType.AD && data.loaded) {
			lastAdCloseTime = System.currentTimeMillis();
		}

		Message msg = new Message();
		msg.what = 6;
		msg.obj = data;
		getHandler().sendMessage(msg);
	}

	/**
	 * Delivered as onPlaying to the slot's listener on the main thread.
	 */
	public void sendShowCallback(com.tencent.ad.model.AdSlotState data) {
		Message msg = new Message();
		msg.what = 8;
		msg.obj = data;
		getHandler().sendMessage(msg);
	}

	/**
	 * Scratch reference to the last group item list read by canShowAd, canShowBanner or
	 * isAdAvailable.
	 */
	private ArrayList<com.tencent.ad.model.AdPlatformItem> currentList = null;

	/**
	 * Set by handleShow when a video request was served from the AD group; every handleShow call
	 * resets it first.
	 */
	public boolean fallbackShown = false;


}
