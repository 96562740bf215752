/*
 * Static bridge between a Unity or HTML game layer and Android ad, payment and analytics services.
 * init must run first: it checks the ad_types manifest metadata, records the activity, stamps
 * start times, builds the shared ad listener and starts the ad, analytics and payment services. Ad
 * requests go to AdController with that listener, and results return through it or through
 * onAdCallback. They reach htmlCallback when initWithCallback set one, and otherwise go to Unity
 * as "handleResult" messages such as "1" or "0_<position>". Payment calls turn a product id into
 * its index in the PayConfig goods list and pass that index to PayManager on the UI thread, while
 * the log helpers send each event to the Facebook, Firebase and AnalyticsHelper trackers.
 */
package com.tencent.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.tencent.ads.AdController;
import com.tencent.ads.AdSwitcher;
import com.tencent.ads.DialogResources;
import com.tencent.ads.Logger;
import com.tencent.ad.callback.AdEventListener;
import com.tencent.util.DeviceInfo;
import com.tencent.dialog.ListDialog;
import com.tencent.ad.model.AdRankInfo;
import com.tencent.ad.model.AdStrategy;
import com.tencent.vungle.VungleAdapter;
import com.tencent.a.util.AdStats;
import com.tencent.a.util.CountryChecker;
import com.tencent.a.util.DesCipherUtil;
import com.tencent.a.util.PackageListCache;
import com.tencent.a.util.ShareManager;
import com.tencent.ads.dialog.PositionedImageDialog;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.analytics.FirebaseAnalyticsHelper;
import com.tencent.analytics.flurry.AnalyticsHelper;
import com.tencent.payment.PayResultListener;
import com.tencent.billing.config.PayConfig;
import com.tencent.payment.manager.PayManager;
import com.tencent.billing.util.ConfigLoader;
import com.tt.HtmlCallback;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AdManager {
	/**
	 * Built once by initAdListener and passed to every AdController.showAd call in this class; it
	 * stays null until initAdListener or init has run.
	 */
	public static AdEventListener adListener;
	/**
	 * Reassigned on every init call, even after setup has finished, so showAd, pay,
	 * onLoadingComplete and the Firebase logging calls use the most recent activity.
	 */
	public static Activity gameActivity;

	/**
	 * Assigned only by showExitDialog; exitGame does nothing until that has happened.
	 */
	private static Activity exitActivity;

	public static int lastAdType = -1;
	public static int adStatus = -1;
	public static long firstLoginTime = 0L;
	public static long sdkInitTime = 0L;
	public static long startTime = 0L;
	public static long lastAdTime = 0L;
	public static long lastClickTime = 0L;
	public static long rewardIntervalSeconds = 2L;
	public static long adIntervalSeconds = 2L;
	public static long loadCount = 0L;
	public static long closeTime = 0L;
	public static long maxAdCount = 100L;
	public static long lastVideoTime = 0L;
	public static long lastOtherTime = 0L;
	public static int adOrientation = 1;
	public static int bannerPosition = 1;
	public static int nativePosition = 1;
	public static int videoState = 0;
	public static int bannerState = 0;
	public static long lastGameTime = 0;
	public static String adMode = "off";
	public static boolean isAdEnabled = false;
	public static String lastAdName = "";
	public static boolean isRewarded = false;
	public static String adTypes = "";
	public static long initTime = 0;
	public static ArrayList<AdRankInfo> adRecords = null;

	/**
	 * Set only after the ad_types check passes, so a failed check leaves it false and init's setup
	 * steps never run.
	 */
	private static boolean isInitialized = false;

	/**
	 * When non-null, ad results go to this callback instead of Unity, and the Unity-only timing
	 * events in onGameLoaded and onGameMenu are skipped.
	 */
	public static HtmlCallback htmlCallback = null;

	public static int adPosition = -1;

	private static String resolveUrl(Activity activity, String paramString) {
		return "";
	}

	public static void openUrl(Activity activity, String paramString) {
		resolveUrl(activity, paramString);
	}

	public static void sendReward(String paramString) {
		Logger.logDebug("sendReward---->" + paramString);
	}

	public static void showIntegralWall() {
		Logger.logDebug("showIntegralWall");
	}

	public static void checkIntegralWall(String paramString) {
		Logger.logDebug("checkIntegralWall --->" + paramString);
	}

	public static void showMoreGames() {
	}

	public static void showBannerAd(int num, int num2) {
	}

	public static void showNativeAd(int num, int num2) {
	}

	public static void showIconAd(int num, int num2) {
	}

	public static void onPurchaseEvent(String paramString, int num, String paramString2) {
	}

	public static void onRewardEvent(String paramString, int num, String paramString2) {
	}

	public static void showRateDialog() {
	}

	public static void showBannerAt(int num1, int num2, int num3) {
	}

	public static void hideNativeAd() {
	}

	public static void hideIconAd() {
	}

	public static void showNativeAdWithTag(int num1, int num2, String paramString) {
	}

	public static void closeBannerAd(Activity activity) {
		Logger.logWarn("closeBannerAd");
		AdController.hideBanner();
	}

	public static void closeBanner() {
		Logger.logWarn("closeBannerAd");
		AdController.hideNative();
	}

	public static void closeNativeAd() {
		Logger.logWarn("closeNativeAd");
	}

	/**
	 * Any exception from the handler lookup or the readiness check is swallowed and reported as
	 * not ready.
	 */
	public static boolean isNativeAdReady() {
		boolean ready = false;
		try {
			ready = VungleAdapter.getHandler().checkReady(
					AdStrategy.AdType.Native);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ready;
	}

	/**
	 * htmlCallback is set before init so the listener and later calls already see HTML mode; on
	 * the first run init calls initAdListener again, replacing the empty send target with
	 * "AdVedioCallBack" while keeping the listener already built.
	 */
	public static void initWithCallback(Activity activity, HtmlCallback htmlcallback) {
		htmlCallback = htmlcallback;
		initAdListener(activity, "");

		init(activity);
	}

	private static boolean isAdShowing = false;

	private static boolean isBannerLocked = false;
	/**
	 * Each cooldown flag drops repeat calls of its method for about two seconds; a background
	 * thread clears the flag after sleeping.
	 */
	private static boolean isShareCooldown = false;
	private static boolean isShowAdCooldown = false;
	private static boolean isLimitCooldown = false;
	public static int adTag = -1;

	/**
	 * A call made within two seconds of an accepted one is ignored without notice; gameActivity
	 * must already be set by init, because the share itself is posted to its UI thread.
	 */
	public static void shareWithHashtag(final String hashtag, final String imageBase64) {
		if (isShareCooldown)
			return;
		isShareCooldown = true;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000L);
					AdManager.isShareCooldown = false;
				} catch (Exception localException) {
					Logger.logException(localException);
				}
			}
		}.start();
		gameActivity.runOnUiThread(new Runnable() {
			public void run() {
				ShareManager.getInstance().sharePhotoWithHashtag(hashtag,
						imageBase64);
			}
		});
	}

	public static String getSha() {
		Logger.logDebug("getsha");
		String str = DeviceInfo.getSha1Signature(AdController.getActivity());
		Logger.logDebug(str);
		return str;
	}

	public static String getAndroidId() {
		return com.tencent.a.util.DeviceInfo.getInstance().getAndroidId();
	}

	/**
	 * The cooldown starts before the position is parsed, so a non-numeric position such as "abc"
	 * is only logged yet still blocks the next two seconds of calls. The size and offset are
	 * stored in the static fields below before the ad is requested.
	 */
	public static void showAdAt(String position, int width, int height, int x,
			int y) {
		try {
			Logger.logDebug(position + " " + width + " " + height + " " + x
					+ " " + y);
			if (isShowAdCooldown)
				return;
			isShowAdCooldown = true;
			new Thread() {
				public void run() {
					try {
						Thread.sleep(2000L);
						AdManager.isShowAdCooldown = false;
					} catch (Exception localException) {
						Logger.logException(localException);
					}
				}
			}.start();
			adWidth = width;
			adHeight = height;
			adPosX = x;
			adPosY = y;
			Logger.logWarn("showAd() ---> " + position);
			AdController.showAd(Integer.parseInt(position), adListener);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public static int adPosX = 0;
	public static int adPosY = 0;
	public static int adWidth = 0;
	public static int adHeight = 0;

	/**
	 * Reads payActivity, which init sets, and returns an empty string if filling the JSON fails.
	 */
	public static String getDeviceParams() {
		try {
			return DeviceInfo.fillJsonParams(new JSONObject(), payActivity);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return "";
	}

	/**
	 * The int is turned into a string only for showAdByName to parse back, so 3 becomes "3" and
	 * then 3 again.
	 */
	public static void showAd(int position) {
		showAdByName(gameActivity, position + "");
	}

	/**
	 * Posts showAdByName to the activity's UI thread; the video and interstitial variants below do
	 * exactly the same.
	 */
	public static void showAdOnUiThread(final Activity activity,
			final String paramString) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showAdByName(activity, paramString);
			}
		});
	}

	public static void showVideoOnUiThread(final Activity activity,
			final String paramString) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showAdByName(activity, paramString);
			}
		});
	}

	public static void showInterstitialOnUiThread(final Activity activity,
			final String paramString) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				showAdByName(activity, paramString);
			}
		});
	}

	public static String getDeviceToken() {
		return com.tencent.a.util.DeviceInfo.getInstance().getSimOperator();
	}

	/**
	 * Unlike showAdAt, a non-numeric position here throws NumberFormatException straight to the
	 * caller; lastAdName keeps the raw position text.
	 */
	public static void showAdByName(Activity activity, String position) {
		lastAdName = "" + position;
		Logger.logWarn("showAd() ---> " + position);
		AdController.showAd(Integer.parseInt(position), adListener);
	}

	public static void showAdWithTag(int position, int tag) {
		Logger.logWarn("showAd() ---> " + position);
		// The tag is stored before the request and kept until the next call to this method.
		adTag = tag;
		AdController.showAd(position, adListener);
	}

	/**
	 * Status 2 is forwarded as "2_<position>" only in Unity mode and ignored in HTML mode; any
	 * other status counts as failure, so status 1 at position 5 sends "0_5" to onAdFail or to
	 * Unity.
	 */
	public static void onAdCallback(int status, int position) {
		Logger.logDebug("播放广告回调状态：" + status + "_" + position);
		if (status == 2) {
			if (htmlCallback == null)
				UnityPlayer.UnitySendMessage(unitySendTarget, "handleResult",
						"2_" + position);
		} else {
			if (htmlCallback != null)
				htmlCallback.onAdFail("0_" + position);
			else
				UnityPlayer.UnitySendMessage(unitySendTarget, "handleResult",
						"0_" + position);
		}
	}

	public static String unitySendTarget = null;

	public static PositionedImageDialog videoIconDialog = null;

	/**
	 * unitySendTarget is replaced on every call, but the listener is built only once, so the
	 * activity it uses for AdStats lookups is the one from the first call.
	 */
	public static void initAdListener(final Activity activity, String sendTarget) {
		unitySendTarget = sendTarget;

		if (adListener == null)
			adListener = new AdEventListener() {
				@Override
				public void onPlaySuccess(int adType) {
					Logger.logWarn("success ---> " + adType);
					// While the fallbackShown flag of the ads AdManager singleton is set, any ad
					// type counts as rewarded; otherwise only Video does. The reward is
					// "1_<extraInfo>" when extraInfo is non-empty, for example "1_coins", and
					// plain "1" otherwise.
					if (com.tencent.ads.util.AdManager.getInstance().fallbackShown) {
						if (htmlCallback != null)
							htmlCallback.onVideoSuccess();
						else if (!"".equals(AdStats.getInstance(activity).extraInfo))
							UnityPlayer
									.UnitySendMessage(unitySendTarget,
											"handleResult",
											"1_"
													+ AdStats
															.getInstance(activity).extraInfo);
						else
							UnityPlayer.UnitySendMessage(unitySendTarget,
									"handleResult", "1");
					} else if (adType == AdStrategy.AdType.Video.value) {
						if (htmlCallback != null)
							htmlCallback.onVideoSuccess();
						else if (!"".equals(AdStats.getInstance(activity).extraInfo))
							UnityPlayer
									.UnitySendMessage(unitySendTarget,
											"handleResult",
											"1_"
													+ AdStats
															.getInstance(activity).extraInfo);
						else
							UnityPlayer.UnitySendMessage(unitySendTarget,
									"handleResult", "1");
					} else if (adType == AdStrategy.AdType.AD.value) {
						// A finished AD type only tells the HTML callback that the full-screen ad
						// closed; Unity gets no message for it.
						if (htmlCallback != null)
							htmlCallback.onFullClose();
					}
				}

				@Override
				public void onPlayFail(int adType) {
					Logger.logWarn("fail ---> " + adType);
				}

				@Override
				public void onNoAd(int adType) {
					Logger.logWarn("nodata ---> " + adType);
				}

				@Override
				public void onPlaying(int adType) {
					Logger.logWarn("playing ---> " + adType);
				}

				// Only a Video limit has an effect: it logs the button and video counter, shows a
				// toast and, in Unity mode, sends "0". Limits on other types are only logged.
				@Override
				public void onLimit(int adType) {
					Logger.logWarn("OnLimit ---> " + adType);

					if (adTypes.equals("99")) {
						if (adType == AdStrategy.AdType.Video.value) {
							FacebookStats.logButtonAndVideoTimes();
							showToast("please try later!");

							if (htmlCallback == null)
								UnityPlayer.UnitySendMessage(unitySendTarget,
										"handleResult", "0");
						}
					} else if (adType == AdStrategy.AdType.Video.value) {
						FacebookStats.logButtonAndVideoTimes();
						showToast("please try later!");

						if (htmlCallback == null)
							UnityPlayer.UnitySendMessage(unitySendTarget,
									"handleResult", "0");
					}
				}
			};
	}

	public static void init(Activity activity) {
		// Assigned before the guard, so a repeated init still switches the activity that later
		// calls use.
		gameActivity = activity;
		if (isInitialized)
			return;
		Logger.checkDebugMode(activity);

		try {

			ApplicationInfo applicationinfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							android.content.pm.PackageManager.GET_META_DATA);
			// The ad_types value is prefixed with "0", so 5 gives "05" and 0 gives "00";
			// Bundle.getInt also returns 0 for a missing key. Missing metadata makes this line
			// throw, which leads into the catch as well.
			adTypes = "" + 0 + applicationinfo.metaData.getInt("ad_types");
			Log.i("Logger", "ad_type：" + adTypes);

			// An ad_types of 0 counts as not configured
			if ("00".equals(adTypes)) {
				// The failed parse throws NumberFormatException, which moves control into the
				// catch below.
				Integer.parseInt("aa");
			}
		} catch (Exception e) {
			Log.i("Logger", "ad_type未配置");
			// Crash on purpose when ad_types is not configured
			((String) null).toString();
		}

		// In init's first run this replaces any send target passed earlier, including the empty
		// one from initWithCallback.
		initAdListener(activity, "AdVedioCallBack");
		isInitialized = true;

		// Must be set before initPayment and before any pay call, because pay returns early while
		// it is null.
		payActivity = activity;

		AdSwitcher.getInstance().configureDomains();

		FirebaseAnalyticsHelper.getInstance(activity).init(activity);

		FacebookStats.init(activity);

		AnalyticsHelper.init(activity);

		AdSwitcher.getInstance().initFlurry(activity);

		sdkInitTime = System.currentTimeMillis();
		lastAdTime = System.currentTimeMillis();
		initTime = System.currentTimeMillis();

		// The key is written once per install, so firstLoginTime gets a value only on the very
		// first launch and stays 0 on later ones.
		SharedPreferences sharedpreferences = activity.getSharedPreferences(
				"user_login_file", 0);
		if ("".equals(sharedpreferences.getString("user_login_key", ""))) {
			sharedpreferences.edit().putString("user_login_key", "true")
					.commit();
			firstLoginTime = System.currentTimeMillis();
		}
		// Any exception here skips the remaining steps, so a failure in AdController.init also
		// skips payment, package-list and country setup, and is only logged.
		try {
			startTime = System.currentTimeMillis();
			new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss")
					.format(new Date(startTime));
			Logger.logWarn("init");
			AdController.init(activity);
			AnalyticsHelper.logActiveUser();
			initPayment(activity);
			PackageListCache.getInstance().loadPackageList(activity);
			CountryChecker.getInstance().checkCountry(activity);
		} catch (Exception exception) {
			Logger.logException(exception);
		}
	}

	public static String sdkVersion = "2.0.6";

	/**
	 * Reports whole seconds since startTime; integer division truncates, so 12,800 ms is logged as
	 * "12".
	 */
	public static void onGameLoaded() {
		if (htmlCallback != null)
			return;
		Logger.logDebug("游戏启动回调2：");
		String time = String
				.valueOf((System.currentTimeMillis() - AdManager.startTime) / 1000L);

		Logger.logDebug("游戏启动回调所用时间：" + time);
		Map<String, String> eventMap = new HashMap<String, String>();

		eventMap.put("load_time", time);
		FacebookStats.logCustomEvent("game_loading_time", eventMap);
	}

	/**
	 * The per-package preference flag makes this report once per install. In HTML mode it only
	 * marks the flag as sent, without logging an event or closing the Unity loading screen.
	 */
	public static void onLoadingComplete(String eventName) {

		SharedPreferences sPreferences = gameActivity.getSharedPreferences(
				gameActivity.getPackageName() + "save_send_ad_complite",
				Activity.MODE_PRIVATE);

		boolean flag = sPreferences.getBoolean("has_send", false);

		Logger.logDebug("回调1：" + flag);
		if (htmlCallback != null) {
			sPreferences.edit().putBoolean("has_send", true).commit();
		} else {

			if (!flag) {

				Logger.logDebug("回调2：");
				String time = String
						.valueOf((System.currentTimeMillis() - AdManager.startTime) / 1000L);
				Logger.logDebug("回调所用时间：" + time);
				Map<String, String> eventMap = new HashMap<String, String>();

				eventMap.put("time", time);
				FacebookStats.logCustomEvent(eventName, eventMap);

				UnityPlayer.UnitySendMessage(unitySendTarget, "CloseLoading",
						"");
				sPreferences.edit().putBoolean("has_send", true).commit();
			}
		}

	}

	/**
	 * Logs the seconds from init to the main menu to Facebook and Firebase, and only in Unity
	 * mode.
	 */
	public static void onGameMenu() {
		if (htmlCallback != null)
			return;
		String time = String
				.valueOf((System.currentTimeMillis() - AdManager.startTime) / 1000L);
		Logger.logDebug("游戏主界面回调所用时间：" + time);
		Map<String, String> eventMap = new HashMap<String, String>();

		eventMap.put("menu_time", time);
		FacebookStats.logCustomEvent("game_menu_time", eventMap);
		FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
				"game_menu_time", eventMap);

	}

	/**
	 * OK sleeps 1000 to 1999 ms (nextInt(1000) + 1000) on the thread that handles the click, then
	 * finishes the activity and ends the process; Cancel only closes the dialog.
	 */
	public static void showExitDialog(final Activity activity, final String message) {

		exitActivity = activity;
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Thread.sleep(new Random().nextInt(1000) + 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}

				activity.finish();

				System.exit(0);
			}
		});
		builder.setNegativeButton("cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		activity.runOnUiThread(new Runnable() {
			public void run() {
				builder.show();
			}
		});
	}

	public static void showToast(String text) {

		AdController.showToast(text);
	}

	/**
	 * Shows the text as a one-item list dialog that closes when the item is tapped;
	 * AdController.getActivity() must be non-null.
	 */
	public static void showTip(final String text) {
		AdController.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> list = new ArrayList<String>();

				list.add(text);
				final ListDialog listDialog = new ListDialog();
				listDialog.show(AdController.getActivity(), list);

				listDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						listDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Set by init and again inside initPayment's UI-thread runnable; pay returns without effect
	 * while it is null, but the by-name lookups pass it to PayConfig unchecked.
	 */
	private static Activity payActivity = null;

	/**
	 * payExtra is kept across later payments until it is overwritten, and it is echoed in failure
	 * results and in the direct reward message.
	 */
	public static String payExtra = "";
	public static String payExtraSecond = "0";
	public static int payLevel = -1;
	public static String payProductId = "0";
	public static int payQuantity = 0;
	private static boolean isPayInited = false;
	/**
	 * Once a by-name call sets this, the direct reward in pay switches from the "1,<id>,<extra>"
	 * format to "1_<name>".
	 */
	public static String lastPayName = "";

	/**
	 * Only the first call does anything. paymentCallback is read from PayManager before
	 * PayManager.init runs, and both happen later on the UI thread, so pay depends on that
	 * runnable having run.
	 */
	public static void initPayment(final Activity activity) {
		if (isPayInited) {
			Log.d("PaymentGpPay", "已经初始化");
			return;
		}
		isPayInited = true;
		Log.d("PaymentGpPay", "初始化init");
		activity.runOnUiThread(new Runnable() {
			public void run() {
				payActivity = activity;
				if (paymentCallback == null) {
					paymentCallback = PayManager.getInstance().resultListener;
					PayManager.getInstance().init(payActivity);
				}
			}
		});
	}

	public static PayResultListener paymentCallback;

	public static PayResultListener getPaymentCallback() {
		return AdManager.paymentCallback;
	}

	/**
	 * payID is an index into the PayConfig goods list, as the by-name methods below compute it.
	 */
	public static void pay(final int payID) {
		Log.d("PaymentGpPay", "payId=" + payID);

		if (payActivity == null) {
			return;
		}
		String androidId = Settings.Secure.getString(gameActivity
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		Logger.logDebug("androidId=" + androidId);
		// In debuggable builds these devices get the reward without going through billing
		boolean debuggable = (gameActivity.getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		if (debuggable && ("1dbf13b118d6069c".equals(androidId)
				|| "f29a352ac299b8a".equals(androidId))) {
			// With no product name recorded, payID 2 and extra "x" send "1,2,x"; otherwise the
			// reply is "1_" followed by the last product name.
			if ("".equals(lastPayName)) {
				UnityPlayer.UnitySendMessage(PayManager.unityCallback, "handleResult", "1,"
						+ payID + "," + AdManager.payExtra);
			} else
				UnityPlayer.UnitySendMessage(PayManager.unityCallback, "handleResult", "1_"
						+ lastPayName);

			Logger.logWarn("支付成功，发奖");
			return;
		}
		payActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Without network the user sees a toast and the callback gets result code 2 with
				// [payID, payExtra]; otherwise PayManager.pay runs with its flag false, whereas
				// purchaseByName passes true.
				if (!ConfigLoader.isNetworkAvailable(payActivity)) {
					Toast.makeText(payActivity, "请检查网络后重试！",
							Toast.LENGTH_SHORT).show();
					Log.e("PaymentGpPay", "doCharge:"
							+ ConfigLoader.isNetworkAvailable(payActivity));
					paymentCallback.onResult(2,
							new String[] { String.valueOf(payID), payExtra });
				} else {
					PayManager.getInstance().pay(payActivity,
							AdManager.paymentCallback, payID, false);
				}
			}
		});
	}

	/**
	 * Both extras stay set for later pay calls that do not pass their own.
	 */
	public static void payWithExtras(int payID, String extra, String extraSecond) {
		Log.d("PaymentGpPay", "费用" + payID + extra + extraSecond);
		payExtra = extra;
		payExtraSecond = extraSecond;

		pay(payID);
	}

	public static void payWithExtra(int payID, String extra) {

		Log.d("PaymentGpPay", "费用" + payID + extra);
		payExtra = extra;
		pay(payID);
	}

	/**
	 * Looks for an exact match, unlike payByName, which trims its input; the first matching index
	 * wins. Quantity and level are only stored in the static fields.
	 */
	public static void payByProductId(String productId, int quantity, int level) {

		Log.d("PaymentGpPay", "费用" + productId);

		lastPayName = productId;

		payProductId = productId;
		payQuantity = quantity;
		payLevel = level;
		Log.d("PaymentGpPay", "level" + payLevel);

		for (int i = 0; i < PayConfig.getInstance(payActivity).getGoodsList()
				.size(); i++) {
			String payName = PayConfig.getInstance(payActivity).getGoodsList()
					.get(i).productId;
			if (productId.equals(payName)) {
				pay(i);
				return;
			}
		}
		showTip("计费点不存在");
	}

	/**
	 * A null or empty name is rejected with a NullPointerException before PayManager.unityCallback
	 * is changed.
	 */
	public static void setPayHandlerName(String handleName) {
		if (handleName == null || handleName.equals("")) {
			throw new NullPointerException("handle name is null");
		}
		PayManager.unityCallback = handleName;
	}

	/**
	 * Only the argument is trimmed, so " gem " matches a goods entry "gem", but an entry that
	 * itself has spaces never matches.
	 */
	public static void payByName(String productId) {

		lastPayName = productId;

		Log.d("PaymentGpPay", "费用" + productId);

		for (int i = 0; i < PayConfig.getInstance(payActivity).getGoodsList()
				.size(); i++) {
			String payName = PayConfig.getInstance(payActivity).getGoodsList()
					.get(i).productId;
			if (productId.trim().equals(payName)) {
				pay(i);
				return;
			}
		}
		showTip("计费点不存在");
	}

	public static void consumePurchase(String paramString) {
		PayManager.getInstance().consumePurchase(paramString);
	}

	/**
	 * Uses the same lookup but skips pay(): there is no payActivity null check and no
	 * direct-reward path, and without network the callback gets code 2 without a toast.
	 */
	public static void purchaseByName(String productId) {

		lastPayName = productId;

		Log.d("PaymentGpPay", "费用" + productId);
		int payID = -1;
		for (int i = 0; i < PayConfig.getInstance(payActivity).getGoodsList()
				.size(); i++) {
			String payName = PayConfig.getInstance(payActivity).getGoodsList()
					.get(i).productId;
			if (productId.trim().equals(payName)) {
				payID = i;
				break;
			}
		}
		if (payID == -1) {
			showTip("计费点不存在");
			return;
		}

		final int payCode = payID;
		payActivity.runOnUiThread(new Runnable() {
			public void run() {

				if (!ConfigLoader.isNetworkAvailable(payActivity)) {
					Log.e("PaymentGpPay", "doCharge:"
							+ ConfigLoader.isNetworkAvailable(payActivity));
					paymentCallback.onResult(2,
							new String[] { String.valueOf(payCode), payExtra });
				} else {
					PayManager.getInstance().pay(payActivity,
							AdManager.paymentCallback, payCode, true);
				}
			}
		});
	}

	public static void showImageDialog(Context context, int paramInt1,
			int paramInt2, int paramInt3, int paramInt4,
			boolean paramBoolean) {
	}

	/**
	 * Returns an empty string if encryption throws; the content is encoded with the platform
	 * default charset.
	 */
	public static String encrypt(String key, String content) {
		String result = "";
		try {
			Logger.logDebug("content = " + content);
			result = DesCipherUtil.desEncrypt(key,
					content.getBytes());
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return result;
	}

	/**
	 * Exceptions are ignored here without any logging, unlike the other log helpers.
	 */
	public static void logCar(final String carId) {
		try {
			Logger.logDebug("玩家车辆日志");
			AnalyticsHelper.logUserId(carId);

			Map<String, String> eventMap = new HashMap<String, String>();

			eventMap.put("car_id", carId);

			FacebookStats.logCustomEvent("user_log", eventMap);

			FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
					"user_log", eventMap);
		} catch (Exception e) {
		}
	}

	public static void logEnterLevel(String carId, int level, int challengeTimes) {
		try {
			Logger.logDebug("进入关卡");
			Map<String, String> eventMap = new HashMap<String, String>();

			eventMap.put("car_id", carId);
			eventMap.put("level", String.valueOf(level));
			eventMap.put("challenge_times", String.valueOf(challengeTimes));

			// The level is part of the event name, so level 3 gives "enter_level_3_log" on all
			// three trackers.
			AnalyticsHelper.logEvent("enter_level_" + level + "_log", eventMap);

			FacebookStats.logCustomEvent("enter_level_" + level + "_log",
					eventMap);
			FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
					"enter_level_" + level + "_log", eventMap);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
	}

	/**
	 * num1 to num5 map to result, level, coin_times, video_times and challenge_times, and num2
	 * also names the event.
	 */
	public static void logQuitLevel(String carId, int num1, int num2, int num3, int num4,
			int num5) {
		try {
			Logger.logDebug("关卡日志");
			Map<String, String> eventMap = new HashMap<String, String>();

			eventMap.put("car_id", carId);
			eventMap.put("result", String.valueOf(num1));
			eventMap.put("level", String.valueOf(num2));
			eventMap.put("coin_times", String.valueOf(num3));
			eventMap.put("video_times", String.valueOf(num4));
			eventMap.put("challenge_times", String.valueOf(num5));

			AnalyticsHelper.logEvent("quit_level_" + num2 + "_log", eventMap);

			FacebookStats.logCustomEvent("quit_level_" + num2 + "_log",
					eventMap);
			FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
					"quit_level_" + num2 + "_log", eventMap);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public static void logConsume(String carId, int num1, int num2) {
		try {
			Logger.logDebug("物品消耗");
			AnalyticsHelper.logConsume(carId, num1, num2);
			Map<String, String> eventMap = new HashMap<String, String>();

			eventMap.put("car_id", carId);
			eventMap.put("position", String.valueOf(num1));
			eventMap.put("level", String.valueOf(num2));

			FacebookStats.logCustomEvent("consume_log", eventMap);
			FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
					"consume_log", eventMap);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * "a=1,b=2" becomes {a:1, b:2}. A pair that does not split into exactly two parts is dropped,
	 * so "c=1=2" is skipped, and so is "a=", because String.split removes trailing empty strings.
	 * An empty logName sends nothing. Null params throw, and the catch then shows the format tip.
	 */
	public static void commonLog(String logName, String params) {
		try {
			Logger.logDebug("commonLog --> logName=" + logName + "   params = " + params);
			Map<String, String> eventMap = new HashMap<String, String>();

			if (!"".equals(params)) {

				if (params.contains(",")) {
					String[] v = params.split(",");
					for (String k_v : v) {
						if (k_v.contains("=")) {
							String[] v2 = k_v.split("=");
							if (v2.length == 2) {
								eventMap.put(v2[0], v2[1]);
							}
						}

					}
				} else if (params.contains("=")) {
					String[] v2 = params.split("=");
					if (v2.length == 2) {
						eventMap.put(v2[0], v2[1]);
					}
				}
			}

			if (!"".equals(logName)) {

				FacebookStats.logCustomEvent(
						logName, eventMap);
				FirebaseAnalyticsHelper.getInstance(gameActivity).logEvent(
						logName, eventMap);

				AnalyticsHelper.logEvent(logName, eventMap);
			}
		} catch (Exception e) {
			Logger.logException(e);
			showTip("日志格式异常!!!");
		}
	}

	/**
	 * The style id is looked up by name and is 0 if not found. Any open icon dialog is closed
	 * before the position check, so a refused icon also hides the previous one.
	 */
	public static void showVideoIcon(final String res, final String urlPath, final int num1,
			final int num2, final int num3, final int num4) {

		Logger.logDebug("showVideoIcon");
		if (AdController.getActivity() != null) {
			AdController.getActivity().runOnUiThread(new Runnable() {
				public void run() {

					int id = getResourceId(AdController.getActivity(),
							DialogResources.getAlertDialogStyle(), "style");

					if (videoIconDialog != null)
						videoIconDialog.dismiss();
					// The first character is dropped. If isNumeric accepts the rest and it has at
					// least two characters, its first two digits give the position, so "v0312"
					// becomes 3 and the icon is refused when getCoverAd(3) is null. An empty res
					// throws on the UI thread.
					String pos = res.substring(1);
					//判断位置
					if (com.tencent.a.util.DeviceInfo.getInstance().isNumeric(pos) && pos.length() >= 2) {
						pos = pos.substring(0, 2);
						if (com.tencent.ads.util.AdManager.getInstance().getCoverAd(Integer.parseInt(pos)) == null) {
							Logger.logInfo(String.format("位置%d的视频按钮不能显示(服务器控制)", Integer.parseInt(pos)));
							return;
						}
					}

					videoIconDialog = new PositionedImageDialog(
							AdController.getActivity(), res, urlPath, num1, num2,
							num3, num4, id);
					videoIconDialog.show();
				}
			});
		}
	}

	/**
	 * Does nothing when no activity or no icon dialog exists; the dialog reference is kept after
	 * dismissing.
	 */
	public static void hideVideoIconDialog() {
		if (AdController.getActivity() != null) {
			AdController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (videoIconDialog != null)
						videoIconDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Hands the icon to AdStats on the UI thread, which does the drawing; showVideoIconPop below
	 * does the same through showPopIcon.
	 */
	public static void showIcon(final String res, final String urlPath, final int num1,
			final int num2, final int num3, final int num4, final boolean flag) {

		Logger.logDebug("showVideoIcon");
		if (AdController.getActivity() != null) {
			AdController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AdStats.getInstance(AdController.getActivity()).showIcon(
							res, urlPath, num1, num2, num3, num4, flag);
				}
			});
		}
	}

	public static void showVideoIconPop(final String res, final String urlPath, final int num1,
			final int num2, final int num3, final int num4, final boolean flag) {

		Logger.logDebug("showVideoIconPop");
		if (AdController.getActivity() != null) {
			AdController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AdStats.getInstance(AdController.getActivity())
							.showPopIcon(res, urlPath, num1, num2, num3, num4,
									flag);
				}
			});
		}
	}

	public static void showDoubleIcon(String res, String urlPath, int num1,
			int num2, int num3, int num4, boolean flag) {

		Logger.logDebug("showDoubleIcon");
	}

	/**
	 * Returns false when no activity exists; otherwise the hit test is left to AdStats.
	 */
	public static boolean isClickInIcon(float x, float y) {

		Logger.logDebug("点击区域:[" + x + "," + y + "]");
		return AdController.getActivity() != null
				&& AdStats.getInstance(AdController.getActivity()).isTouchInIcon(
						x, y);
	}

	public static boolean isClickInIconTag(float x, float y, final String pkgName) {

		Logger.logDebug("点击区域:[" + x + "," + y + "]");
		return AdController.getActivity() != null
				&& AdStats.getInstance(AdController.getActivity())
						.isTouchInIconTag(x, y, pkgName);
	}

	public static boolean isClickInDoubleIcon(float x, float y) {

		Logger.logDebug("点击区域:[" + x + "," + y + "]");
		return false;
	}

	public static void hiddenVideoIcon() {

		Logger.logDebug("hiddenVideoIcon");
		if (AdController.getActivity() != null) {
			AdController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					AdStats.getInstance(AdController.getActivity()).hideIcon();
				}
			});
		}
	}

	/**
	 * These three checks pass straight through to the ads AdManager singleton, which decides
	 * availability.
	 */
	public static boolean canShowVideo() {
		return com.tencent.ads.util.AdManager.getInstance().canShowVideo();
	}

	public static boolean canShowAd() {
		return com.tencent.ads.util.AdManager.getInstance().canShowAd();
	}

	public static boolean canShowBanner() {
		return com.tencent.ads.util.AdManager.getInstance().canShowBanner();
	}

	public static void logLevel(String str, int num1, int num2, int num3) {

		Logger.logDebug("关卡日志");
		AnalyticsHelper.logLevel(str, num1, num2, num3);
	}

	public static void logGetGoods(String str, int num1, int num2, int num3) {

		Logger.logDebug("获取物品");
		AnalyticsHelper.logGetGoods(str, num1, num2, num3);
	}

	public static void logConsumeGoods(String str, int num1, int num2, int num3) {

		Logger.logDebug("物品消耗");
		AnalyticsHelper.logConsumeGoods(str, num1, num2, num3);
	}

	public static void logButton(String str, int num) {

		Logger.logDebug("按钮点击");
		AnalyticsHelper.logButton(str, num);

	}

	public static void logControl(int num1, String str1, String str2) {

		Logger.logDebug("控制日志");
		AnalyticsHelper.logControl(num1, str1, str2);
	}

	public static void logUser(String str, int num) {

		Logger.logDebug("玩家日志");
		AnalyticsHelper.logUser(str, num);
	}

	/**
	 * Returns 0 when the resource is not found, since getIdentifier reports that with 0, and also
	 * when the lookup throws.
	 */
	private static int getResourceId(Context context, String s, String s1) {
		int i = 0;
		try {
			i = context.getApplicationContext().getResources()
					.getIdentifier(s, s1, context.getPackageName());
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		return i;
	}

	/**
	 * Posted to the main looper, so it works from any thread; it does nothing unless
	 * showExitDialog recorded an activity earlier.
	 */
	public static void exitGame() {
		Handler handler = new Handler(Looper.getMainLooper()) {
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AdManager.exitActivity != null) {
					AdManager.exitActivity.finish();
					System.exit(0);
				}
			}
		});
	}
}
