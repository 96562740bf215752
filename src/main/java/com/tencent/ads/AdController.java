/*
 * Routes a game's ad requests to AdManager and the per-channel schedulers on the main thread,
 * after applying server config, show limits and cooldowns. init stores the activity once and posts
 * initTask, which gives every non-Null channel manager one shared callback and queues a
 * cached-data load when no ad is available. showAd looks up the position's config and, once its
 * checks pass, hands a fresh AdSlotState to requestAd, requestVideo, showNative or showBanner,
 * each of which posts the real show call to the main-looper handler. The same handler runs the
 * loading dialog, its timeouts and toasts through message codes 1 to 6, and static busy flags that
 * short sleeping threads clear debounce repeated calls.
 */
package com.tencent.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.tencent.ad.callback.AdEventListener;
import com.tencent.ad.callback.impl.AdCallbackImpl;
import com.tencent.ad.model.AdExtConfig;
import com.tencent.ad.model.AdSlotState;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ads.util.AdManager;
import com.tencent.a.util.AdStats;
import com.tencent.a.util.PayStatus;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.BaseAdPlatform;
import com.tencent.ads.core.ChannelType;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.analytics.FirebaseAnalyticsHelper;
import com.tencent.util.ConfigStore;
import com.unity3d.player.UnityPlayer;

import java.util.Random;

public class AdController {
	public static String sdkVersion = "237";

	private static Activity activity = null;
	private static String progressMessage = "";
	private static String closeButtonText = "";

	public static boolean adsEnabled = false;
	public static boolean encryptRequests = true;

	public static Activity getActivity() {
		if( activity != null )
			return activity;
		return null;
	}

	/**
	 * Runs on the main looper just after init: it sets one AdCallbackImpl on every channel manager
	 * except Null, and if AdManager reports no ad for AdType.Null it sends message 4, which calls
	 * loadAdData.
	 */
	private static Runnable initTask = new Runnable() {
		@Override
		public void run() {
			AdCallbackImpl adListener = new AdCallbackImpl();
			ChannelType[] channels = ChannelType.values();
			for( int i = 0; i < channels.length; i++ ) {
				ChannelType type = channels[i];
				if( type != ChannelType.Null ) {
					AdScheduler.getManager( type ).setListener( adListener );
				}
			}
			if( !AdManager.getInstance().hasAd( AdStrategy.AdType.Null ) ) {
				getHandler().sendEmptyMessage( 4 );
			}
		}
	};

	public static void init( Activity act ) {
		// Later calls do nothing, so the first activity passed in stays in use for dialogs, toasts
		// and stats.
		if( isInitialized )
			return;
		isInitialized = true;
		Logger.logDebug( "initAd" );
		activity = act;
		progressMessage = "Loading...";
		closeButtonText = "close";

		// The returned instance is not kept here; later code reaches it again through
		// getInstance(getActivity()).
		PayStatus.getInstance( activity );

		// The 1 ms delay moves channel setup onto the main looper after init has returned.
		getHandler().postDelayed( initTask, 1 );
	}

	public static void loadAdData() {
		// Drops a pending message 4, so the load that initTask queued does not run a second time
		// after a direct call.
		getHandler().removeMessages( 4 );
		AdManager.getInstance().loadCachedData( getActivity() );
	}

	/**
	 * Shared by the handler's message cases; it is non-null only while a loading dialog is open.
	 */
	private static ProgressDialog progressDialog = null;
	private static Handler handler = null;
	private static boolean isInitialized = false;
	/**
	 * Debounce flags: each is set when a request is accepted and cleared by a background thread
	 * after a fixed sleep (1 s here, 2 s for isClickBusy), and calls made while a flag is set
	 * return with no effect.
	 */
	private static boolean isAdBusy = false;
	private static boolean isVideoBusy = false;
	private static boolean isPaused = false;
	public static boolean videoRequested = false;
	private static boolean isClickBusy = false;
	public static boolean bannerShowing = false;
	private static boolean isNativeBusy = false;

	/**
	 * Accepts at most one call per second, tags the slot as AD and posts AdManager.showAd to the
	 * main looper.
	 */
	private static void requestAd( final AdSlotState slot ) {
		if( isAdBusy )
			return;
		isAdBusy = true;
		new Thread() {
			@Override
			public void run() {
				try {
					sleep( 1000 );
					isAdBusy = false;
				} catch( Exception e ) {
					Logger.logException( e );
				}
			}
		}.start();
		slot.adType = AdStrategy.AdType.AD;
		getHandler().postDelayed( new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().showAd( slot );
			}
		}, 1 );
	}

	/**
	 * Uses the same one-second debounce as requestAd, but for video, and also sets videoRequested
	 * before posting AdManager.showVideo.
	 */
	private static void requestVideo( final AdSlotState slot ) {
		if( isVideoBusy )
			return;
		isVideoBusy = true;
		videoRequested = true;
		new Thread() {
			@Override
			public void run() {
				try {
					sleep( 1000 );
					isVideoBusy = false;
				} catch( Exception e ) {
					Logger.logException( e );
				}
			}
		}.start();
		slot.adType = AdStrategy.AdType.Video;
		getHandler().postDelayed( new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().showVideo( slot );
			}
		}, 1 );
	}

	/**
	 * A negative position with no server entry falls back to a video request; a non-negative one
	 * is reported as shown with result 0.
	 */
	public static void showAd( int position, AdEventListener listener ) {
		AdStats.getInstance( getActivity() ).statusText = "";
		// A null config means the server holds no entry for this position.
		AdExtConfig ext = AdManager.getInstance().getCoverAd( position );
		Logger.logDebug( "show()" );

		final AdSlotState slot = new AdSlotState();
		slot.listener = listener;
		slot.position = position;
		slot.loaded = false;
		slot.platform = ChannelType.Null;

		// With no config, a non-negative position fails the listener with the AD type value and
		// reports result 0, while a negative position goes straight to requestVideo.
		if( ext == null ) {
			if( position >= 0 ) {
				Logger.logInfo( String.format(
						"位置%d的广告不能显示(服务器控制)", position ) );
				if( listener != null ) {
					listener.onPlayFail( AdType.AD.value );
				}
				if( slot.adType != AdType.Native && slot.adType != AdType.Banner )
					com.tencent.ad.AdManager.onAdCallback( 0, position );
			} else {
				requestVideo( slot );
			}
			return;
		}

		// A positive extLimit caps shows per position: with limit 3 and 3 shows recorded, the
		// listener gets onLimit and 0 is reported. Zero or below turns the cap off.
		if( ext.extLimit > 0
				&& AdManager.getInstance().getPositionShowCount( position ) >= ext.extLimit ) {
			if( listener != null ) {
				listener.onLimit( ext.extType.value );
			}
			if( slot.adType != AdType.Native && slot.adType != AdType.Banner )
				com.tencent.ad.AdManager.onAdCallback( 0, position );
			return;
		}

		if( ext.extType == AdType.AD && ext.extId < 0 ) {
			slot.loaded = true;
		}

		// extProp is a chance out of 1000: with extProp 300, draws 0 to 299 continue and draws 300
		// to 999 (70%) skip. The skip is reported only when a listener was given.
		if( ext.extType == AdType.AD
				&& new Random().nextInt( 1000 ) >= ext.extProp ) {
			if( listener != null ) {
				Logger.logWarn( "概率控制不显示" );
				listener.onPlayFail( ext.extType.value );
				com.tencent.ad.AdManager.onAdCallback( 0, position );
			}
			return;
		}

		// Falls back to ChannelType.Null, the default route, when the configured platform lacks
		// this ad type or has used up its load attempts.
		slot.platform = ext.extPlatform;
		if( slot.platform != ChannelType.Null ) {
			if( !AdScheduler.getManager( slot.platform )
					.isSupported( ext.extType ) ) { // platform
													// not
													// supported
				Logger.logWarn( slot.platform + " 没有 " + ext.extType + " 广告" );
				slot.platform = ChannelType.Null;
			} else if( AdScheduler.getManager( slot.platform ).isLoadExhausted(
					ext.extType ) ) {
				Logger.logWarn( slot.platform + " 的 " + ext.extType
						+ " 广告播放失败次数太多，切换为默认广告" );
				slot.platform = ChannelType.Null;
			}
		}

		// Interstitial path: paid users are skipped while isAdEnabled is set, then a 2 s click
		// debounce runs, then three time gates measured in seconds.
		if( ext.extType == AdType.AD ) {
			if( PayStatus.getInstance( getActivity() ).paid
					&& com.tencent.ad.AdManager.isAdEnabled ) {
				Logger.logDebug( "付费用户不展示插屏" );
				return;
			}

			if( isClickBusy ) {
				Logger.logDebug( "防止连播，延迟2s后点击有效" );
				return;
			}
			isClickBusy = true;
			new Thread() {
				@Override
				public void run() {
					try {
						sleep( 2000 );
						isClickBusy = false;
					} catch( Exception e ) {
						Logger.logException( e );
					}
				}
			}.start();

			long lastOtherTime = com.tencent.ad.AdManager.lastOtherTime;
			long startTime = com.tencent.ad.AdManager.startTime;
			// Interstitials go on only while fewer than lastOtherTime seconds have passed since
			// startTime; with 300, a call at 301 s returns without any callback.
			if( System.currentTimeMillis() - startTime >= lastOtherTime * 1000l ) {
				return;
			}

			// Counting from sdkInitTime, the cooldown is adStatus seconds when isRewarded is set
			// and lastAdType seconds otherwise; a call inside it reports result 0.
			if( com.tencent.ad.AdManager.isRewarded ) {

				if( System.currentTimeMillis() - com.tencent.ad.AdManager.sdkInitTime <= com.tencent.ad.AdManager.adStatus * 1000 ) {

					Logger.logDebug( "插屏广告冷却中,冷却时间" + com.tencent.ad.AdManager.adStatus );
					com.tencent.ad.AdManager.onAdCallback( 0, position );
					return;
				}
			} else {
				if( System.currentTimeMillis() - com.tencent.ad.AdManager.sdkInitTime <= com.tencent.ad.AdManager.lastAdType * 1000 ) {

					Logger.logDebug( "新玩家游戏时间未超过"
							+ com.tencent.ad.AdManager.lastAdType + "秒，不弹广告" );
					com.tencent.ad.AdManager.onAdCallback( 0, position );
					return;
				}
			}

			// The interstitial also waits lastGameTime seconds after the last video ended.
			if( System.currentTimeMillis() - BaseAdPlatform.lastVideoEndTime > com.tencent.ad.AdManager.lastGameTime * 1000l ) {
				FacebookStats.logGamePosition( position );
				requestAd( slot );
			} else {
				Logger.logDebug( "视频插屏广告冷却中,冷却时间"
						+ com.tencent.ad.AdManager.lastGameTime );
				com.tencent.ad.AdManager.onAdCallback( 0, position );
			}
		} else if( ext.extType == AdType.Video ) {
			if( isClickBusy ) {
				Logger.logDebug( "防止连播，延迟2s后点击有效" );
				return;
			}
			isClickBusy = true;
			new Thread() {
				@Override
				public void run() {
					try {
						sleep( 2000 );
						isClickBusy = false;
					} catch( Exception e ) {
						Logger.logException( e );
					}
				}
			}.start();
			FacebookStats.logVideoButtonClick( String.valueOf( position ) );
			FirebaseAnalyticsHelper.getInstance( getActivity() )
					.logClickVideoButton( String.valueOf( position ) );

			// Within lastClickTime seconds of lastAdTime, the player sees a toast and Unity
			// receives handleResult with "0" on unitySendTarget.
			if( System.currentTimeMillis() - com.tencent.ad.AdManager.lastAdTime <= com.tencent.ad.AdManager.lastClickTime * 1000l ) {
				Logger.logDebug( "视频广告冷却中,冷却时间"
						+ com.tencent.ad.AdManager.lastClickTime );
				com.tencent.ad.AdManager.showToast( "please try later!" );
				com.tencent.ad.AdManager.onAdCallback( 0, position );
				UnityPlayer.UnitySendMessage(
						com.tencent.ad.AdManager.unitySendTarget,
						"handleResult", "0" );
				return;
			}

			FacebookStats.logGamePosition( position );
			FacebookStats.increaseVideoPositionTimes();
			requestVideo( slot );
		} else if( ext.extType == AdType.Native ) {
			FacebookStats.logGamePosition( position );
			showNative( position, listener );
		} else {
			// Every remaining type is treated as a banner.
			if( PayStatus.getInstance( getActivity() ).paid
					&& com.tencent.ad.AdManager.isAdEnabled ) {
				Logger.logDebug( "付费用户不展示banner" );
				return;
			}
			FacebookStats.logGamePosition( position );
			showBanner( position, listener );
		}
	}

	/**
	 * Builds a Banner slot and posts AdManager.showBanner to the main looper; unlike showNative,
	 * it has no debounce.
	 */
	public static void showBanner( int position, AdEventListener listener ) {
		bannerShowing = true;
		final AdSlotState slot = new AdSlotState();

		slot.listener = listener;
		slot.position = position;
		slot.loaded = false;
		slot.platform = ChannelType.Null;
		slot.adType = AdType.Banner;
		getHandler().postDelayed( new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().showBanner( slot );
			}
		}, 1 );
	}

	/**
	 * Hides the current banner's layout without destroying it; any error is only printed.
	 */
	public static void hideBanner() {
		try {
			if( BaseAdPlatform.currentBanner != null ) {
				BaseAdPlatform.currentBanner.hideLayout();
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public static void showNative( int position, AdEventListener listener ) {
		if( isNativeBusy )
			return;
		isNativeBusy = true;
		new Thread() {
			@Override
			public void run() {
				try {
					sleep( 1000 );
					isNativeBusy = false;
				} catch( Exception e ) {
					Logger.logException( e );
				}
			}
		}.start();
		final AdSlotState slot = new AdSlotState();

		slot.listener = listener;
		slot.position = position;
		slot.loaded = false;
		slot.platform = ChannelType.Null;
		slot.adType = AdType.Native;
		getHandler().postDelayed( new Runnable() {
			@Override
			public void run() {
				AdManager.getInstance().showNative( slot );
			}
		}, 1 );
	}

	/**
	 * Native ads share BaseAdPlatform.currentBanner and are destroyed rather than hidden.
	 */
	public static void hideNative() {
		if( BaseAdPlatform.currentBanner != null ) {
			BaseAdPlatform.currentBanner.destroyBanner();
		}
	}

	/**
	 * Record which channel and ad kind the loading dialog belongs to, so that message 5 times out
	 * the right scheduler.
	 */
	private static ChannelType currentChannel = null;
	private static AdType currentAdKind = AdType.Video;

	/**
	 * Acts only when adMode is "on"; message 1 opens the dialog.
	 */
	public static void showLoading( ChannelType channel, AdType adKind ) {
		if( "on".equals( com.tencent.ad.AdManager.adMode ) ) {
			currentChannel = channel;
			currentAdKind = adKind;
			getHandler().sendEmptyMessage( 1 );
		}
	}

	public static void hideLoading( ChannelType channel, AdType adKind ) {
		if( "on".equals( com.tencent.ad.AdManager.adMode ) ) {
			// Returns early only for a different channel with the same ad kind; otherwise it
			// cancels the pending timeout (5), closes the dialog through message 2 and resets the
			// owner to Null.
			if( currentChannel != channel && currentAdKind == adKind ) {
				return;
			}
			getHandler().removeMessages( 5 );
			getHandler().sendEmptyMessage( 2 );
			currentAdKind = AdType.Null;
			currentChannel = ChannelType.Null;
		}
	}

	/**
	 * Goes through message 6 so the toast is always made on the main thread, whatever thread calls
	 * this.
	 */
	public static void showToast( String info ) {
		Message msg = new Message();
		msg.what = 6;
		msg.obj = info;
		getHandler().sendMessage( msg );
	}

	/**
	 * Created lazily on the main looper; every post and message in this class goes through this
	 * one instance.
	 */
	private static Handler getHandler() {
		if( handler == null ) {
			handler = new Handler( Looper.getMainLooper() ) {
				@Override
				public void handleMessage( Message msg ) {
					switch( msg.what ) {
					// Opens a dialog that cannot be cancelled and schedules message 3 after 20 s
					// in case hideLoading never arrives.
					case 1:
						ConfigStore.enabled = true;
						progressDialog = new ProgressDialog( activity );
						progressDialog.setCancelable( false );
						progressDialog.setMessage( progressMessage );
						progressDialog
								.setCanceledOnTouchOutside( false );
						progressDialog.show();
						getHandler().sendEmptyMessageDelayed( 3, 20000 );
						break;
					// Closes the dialog and removes pending 3 and 2, so a stale timeout cannot
					// reopen it.
					case 2:
						if( progressDialog != null ) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						ConfigStore.enabled = false;
						getHandler().removeMessages( 3 );
						getHandler().removeMessages( 2 );
						break;
					// After 20 s the dialog is replaced by one with a close button; pressing it,
					// or waiting 10 s more, sends message 5.
					case 3:
						if( progressDialog != null )
							progressDialog.dismiss();
						progressDialog = new ProgressDialog( activity );
						progressDialog.setMessage( progressMessage );
						progressDialog.setCancelable( false );
						progressDialog
								.setCanceledOnTouchOutside( false );
						progressDialog.setButton( DialogInterface.BUTTON_POSITIVE,
								closeButtonText,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which ) {
										progressDialog.dismiss();
										getHandler().sendEmptyMessage( 5 );
										progressDialog = null;
									}
								} );
						progressDialog
								.setOnDismissListener( new DialogInterface.OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialog ) {
										getHandler().removeMessages( 2 );
										ConfigStore.enabled = false;
									}
								} );
						progressDialog.show();
						getHandler().sendEmptyMessageDelayed( 5, 10000 );
						break;
					case 4:
						loadAdData();
						break;
					// Tells the owning channel's scheduler that the load timed out, then closes
					// the dialog through message 2.
					case 5:
						AdScheduler.getManager( currentChannel ).scheduleTimeout(
								currentAdKind );
						getHandler().sendEmptyMessage( 2 );
						break;
					case 6:
						Toast.makeText( getActivity(), (String) msg.obj,
								Toast.LENGTH_SHORT ).show();
						break;
					}
					super.handleMessage( msg );
				}
			};
		}
		return handler;
	}
}
