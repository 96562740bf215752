/*
 * Drives in-app purchases through Google Play billing. isReady loads the key and goods list, then
 * builds the IabHelper on the UI thread, records the setup outcome in initState and registers for
 * purchase-update broadcasts. pay maps a charge point to a product, stores the caller's payload in
 * the "pay_file" preferences under that SKU, and starts the PayUI activity once setup has
 * succeeded. Every inventory query (after setup, on broadcast, on the 20-second timer) feeds
 * inventoryListener, which consumes each owned purchase; consumeListener then maps the SKU back to
 * its point and reports the result with the stored payload. isReady must run first, since pay and
 * consumeOrder use the activity and productList it sets.
 */
package com.tencent.payment.gp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.ad.AdManager;
import com.tencent.ads.AdController;
import com.tencent.ads.Logger;
import com.tencent.a.util.PayStatus;
import com.tencent.payment.channel.PayChannel;
import com.tencent.billing.config.PayConfig;
import com.tencent.payment.report.PayReporter;
import com.tencent.billing.util.ConfigLoader;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.analytics.flurry.AnalyticsHelper;
import com.tencent.ui.gputil.IabBroadcastReceiver;
import com.tencent.ui.gputil.IabHelper;
import com.tencent.ui.gputil.IabResult;
import com.tencent.ui.gputil.Inventory;
import com.tencent.ui.gputil.Purchase;
import com.tencent.ui.pay.PayUI;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 使用Google Play支付
public class GpPayManager extends PayChannel implements IabBroadcastReceiver.Listener {
	/**
	 * Set by isReady and used later for preferences, UI-thread posts and receiver registration;
	 * null until isReady runs.
	 */
	private Activity activity = null;
	private IabHelper billingHelper;
	private String gpKey;
	/**
	 * Stays 0 while setup is pending or when the key is empty; pay and consumeOrder only proceed
	 * at 2.
	 */
	private int initState = 0; // 1 初始化失败  2 初始化成功
	/**
	 * Goods from PayConfig, each linking a productId (the store SKU) to a numeric pointId string
	 * and a price; searched linearly in both directions.
	 */
	private ArrayList<PayConfig.GoodsItem> productList = null;

	/**
	 * Static, so at most one polling thread runs per process, even across instances;
	 * startTimerThread sets it once and this class never clears it.
	 */
	public static boolean isTimerStarted = false;

	// 用于查询已购商品的监听
	IabHelper.OnQueryInventoryFinishedListener inventoryListener = new IabHelper.OnQueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (billingHelper != null) {
				if (result.isFailure()) {
					Log.i("PaymentGpPay", "Failed to query inventory: " + result);
				} else {
					Log.i("PaymentGpPay", "Query inventory was successful.");
					List<Purchase> purchases = inv.getAllPurchases();
					Log.d("PaymentGpPay", "mpurchases: " + purchases.toString());
					// No owned purchases means nothing to consume or report.
					if (purchases == null || purchases.isEmpty()) {
						return;
					}
					
					// The background thread only posts one consume request per purchase to the UI
					// thread through consumePurchase.
					new Thread(new Runnable() {
						public void run() {
							try {
								for (Purchase purchase : purchases) {
									consumePurchase(purchase);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		}
	};

	// 用于消费东西的监听
	IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("PaymentGpPay", "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (billingHelper != null) {
				try {
					String sku = purchase.getSku();
					
					SharedPreferences sp = activity.getSharedPreferences(
							"pay_file", Context.MODE_PRIVATE);
					// The payload pay saved under this SKU; empty when none was stored, and the
					// callback then carries an empty second element.
					String payStr = sp.getString(sku, "");
					
					int point = 0;
					String price = "";
					
					// Reverse lookup from SKU to point: an SKU missing from productList leaves
					// point 0 and price empty, and those defaults are reported; a non-numeric
					// pointId throws and is caught below, so no callback fires.
					for (int i = 0; i < productList.size(); i++) {
						if (sku.equals(productList.get(i).productId)) {
							point = Integer.parseInt(productList.get(i).pointId);
							price = productList.get(i).price;
							break;
						}
					}
					
					// Callback code 1 means consumed successfully, 2 means failure; the array
					// holds the point and the payload.
					if (result.isSuccess()) {
						int status = 1;
						
						// 统计
						try {
							PayReporter.getInstance(activity).reportCharge(2,
									point, price, status);
							FacebookStats.logChargeSuccess(point, price, "0");
							PayStatus.getInstance(activity).reportPay();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						if (AdManager.getPaymentCallback() != null) {
							if (!"".equals(payStr)) {
								AdManager.getPaymentCallback().onResult(1,
										new String[] { String.valueOf(point),
												payStr });
							} else {
								AdManager.getPaymentCallback().onResult(1,
										new String[] { String.valueOf(point),
												"" });
							}
						}
					} else {
						if (AdManager.getPaymentCallback() != null) {
							if (!"".equals(payStr)) {
								AdManager.getPaymentCallback().onResult(2,
										new String[] { String.valueOf(point),
												payStr });
							} else {
								AdManager.getPaymentCallback().onResult(2,
										new String[] { String.valueOf(point),
												"" });
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Debounces pay: set on entry and cleared by a helper thread 2 seconds later, not by purchase
	 * completion.
	 */
	private boolean payInProgress = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this object; message
	 * 1 from the timer thread triggers an inventory query there.
	 */
	Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					if (billingHelper != null) {
						billingHelper.queryInventoryAsync(inventoryListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}  catch (Error err) {
					
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	public boolean isReady(Activity activity) {
		Log.i("PaymentGpPay", "initPay");
		this.activity = activity;
		gpKey = PayConfig.getInstance(activity).getGpKey();
		Logger.logDebug("gpKey长度:" + gpKey.length());
		// Only in debug builds, a key shorter than 392 characters raises a warning toast.
		if (gpKey.length() < 392 && Logger.debugEnabled) {
			AdController.showToast("gpKey存在问题");
		}
		productList = PayConfig.getInstance(activity).getGoodsList();

		// Helper creation and setup run on the UI thread; an empty key shows an alert there and
		// leaves initState at 0.
		this.activity.runOnUiThread(new Runnable() {

			public void run() {

				if (gpKey == null || "".equals(gpKey)) {
					ConfigLoader.getInstance().showAlert(activity,
							"请检查配置文件的gpKey值");
					return;
				}

				billingHelper = new IabHelper(GpPayManager.this.activity, gpKey);

				billingHelper.enableDebugLogging(true, "PaymentGpPay");

				billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							Log.i("PaymentGpPay", "initPay failed");
							initState = 1;
							return;
						}

						if (billingHelper != null) {

							Log.i("PaymentGpPay", "initPay success");
							initState = 2;

							// Each successful setup registers a new receiver; an update broadcast
							// calls onBroadcast, which queries inventory again.
							IabBroadcastReceiver broadcastReceiver = new IabBroadcastReceiver(
									GpPayManager.this);
							IntentFilter broadcastFilter = new IntentFilter(
									"com.android.vending.billing.PURCHASES_UPDATED");
							GpPayManager.this.activity.registerReceiver(
									broadcastReceiver, broadcastFilter);

							// 从服务器获取购买商品的信息
							try {
								// Consumes and reports purchases left over from earlier sessions
								// right after start.
								billingHelper.queryInventoryAsync(inventoryListener);
							} catch (Exception e) {
								e.printStackTrace();
							} catch (Error err) {

							}
						}
					}
				});
			}
		});

		return true;
	}

	
	// 消费已购商品
	private void consumePurchase(final Purchase purchase) {
		// Posts consumeAsync to the UI thread; consumeListener receives the outcome.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					billingHelper.consumeAsync(purchase, consumeListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void pay(Activity activity, Object... arg) {
		String sku = "";
		String payStr = "";
		String price = "";
		// Expected arguments: arg[0] the charge point, arg[1] the payload, and the last element a
		// Boolean subscription flag, e.g. pay(act, 5, "order42", false).
		if (arg != null) {
			
			// Parsed before the try block, so a non-numeric point throws out of pay without any
			// callback.
			int point = Integer.parseInt(String.valueOf(arg[0]));
			
			try {
				// With no matching goods entry, sku and price stay empty and the flow continues
				// with an empty productId.
				for (int i = 0; i < productList.size(); i++) {
					if (point == Integer.parseInt(productList.get(i).pointId)) {
						sku = productList.get(i).productId;
						price = productList.get(i).price;
						break;
					}
				}
				
				payStr = String.valueOf(arg[1]);

				boolean isSubscription = (Boolean) arg[arg.length - 1];

				// A second call within the 2-second window is rejected at once with code 2.
				if (payInProgress) {
					if (AdManager.getPaymentCallback() != null) {
						AdManager.getPaymentCallback().onResult(2,
								new String[] { String.valueOf(point), payStr });
					}
					return;
				} else {
					payInProgress = true;
				}

				new Thread() {
					public void run() {
						try {
							// 2秒后手动设置支付状态为false
							Thread.sleep(2 * 1000);
							payInProgress = false;
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();

				// 进行统计
				PayReporter.getInstance(activity).reportCharge(1, point, price,
						0);

				// 进行flurry统计
				if (AdManager.payLevel == -1) {
					AnalyticsHelper.logCharge(point, price,
							AdManager.payExtraSecond);
				} else {
					Log.i("PaymentGpPay", "Flurry支付请求");
					AnalyticsHelper.logChargeReport(AdManager.payProductId,
							AdManager.payQuantity, AdManager.payLevel);

					FacebookStats.logChargeType("charge_rep", AdManager.payProductId,
							AdManager.payQuantity, AdManager.payLevel);
				}

				FacebookStats.logCharge(point, price, "0");

				Log.d("PaymentGpPay", "初始化" + sku + " " + payStr + " "
						+ isSubscription);

				SharedPreferences sp = activity.getSharedPreferences("pay_file",
						Context.MODE_PRIVATE);
				String previousPayStr = sp.getString(sku, "");
				// 如果之前存储的和本次支付的payload不一样，则进行覆盖
				if (("".equals(previousPayStr) || !payStr.equals(previousPayStr))
						&& !"".equals(payStr)) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(sku, payStr);
					editor.commit();
				}

				// Proceeds only after setup succeeded; a pending or failed setup fails the request
				// immediately with code 2.
				if (billingHelper != null && initState == 2) {

					// Hands the helper and callback to PayUI statically before its activity
					// starts, since the intent carries only plain values.
					PayUI.setup(billingHelper,
							AdManager.getPaymentCallback());
					
					// 手动查询，防止先前的消费未被消耗掉而无法支付
					// 开启Timer线程
					startTimerThread();

					// 启动Activity进行支付
					Intent intent = new Intent(activity, PayUI.class);

					if (isSubscription) {
						intent.putExtra("ItemType", "subs");
					} else {
						intent.putExtra("ItemType", "inapp");
					}
					
					intent.putExtra("point", point);
					intent.putExtra("productId", sku);
					intent.putExtra("payStr", payStr);
					intent.putExtra("price", price);
					intent.putExtra("payPosition", AdManager.payQuantity);

					activity.startActivity(intent);

				} else {
					if (AdManager.getPaymentCallback() != null) {
						AdManager.getPaymentCallback().onResult(
								2,
								new String[] { String.valueOf(point), payStr });
					}
				}
			} catch (Exception e) {
				// Any exception inside the flow is reported as failure code 2.
				e.printStackTrace();

				AdManager.getPaymentCallback().onResult(2,
						new String[] { String.valueOf(point), payStr });
			}
		}

	}

	@Override
	public void consumeOrder(final String game_productId) {
		new Thread() {

			@Override
			public void run() {
				super.run();
				while (billingHelper == null || initState != 2) {
					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
						Logger.logException(e);
					}
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (billingHelper != null) {
								int purchaseState = -1;
								// A synchronous query, run on the UI thread, with game_productId
								// passed as the third list.
								Inventory mInventory = billingHelper.queryInventory(
										true,
										(List<String>) null,
										new ArrayList<String>(Arrays
												.asList(game_productId)));
								Purchase mpurchase = mInventory
										.getPurchase(game_productId);
								if (mpurchase != null) {
									purchaseState = mpurchase.getPurchaseState();
								} else {
									Logger.logDebug(game_productId
											+ "purchase null");
								}
								Logger.logDebug(game_productId + "-->"
										+ purchaseState);
								UnityPlayer.UnitySendMessage(
										"SubscribeManager",
										"OnGetSubscribeState",
										String.valueOf(purchaseState));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

			}

		}.start();
	}

	/**
	 * Synchronized so two callers can't both pass the flag check; the thread loops forever,
	 * sending message 1 to timerHandler every 20 seconds.
	 */
	private synchronized void startTimerThread() {
		if (!isTimerStarted) {
			isTimerStarted = true;
		} else {
			return;
		}
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(20 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					timerHandler.sendEmptyMessage(1);
				}
			}
		}.start();

	}

	@Override
	public void onBroadcast() {
		try {
			if (billingHelper != null) {
				billingHelper.queryInventoryAsync(inventoryListener);
			}
		} catch (IabHelper.IabAsyncException e) {
			e.printStackTrace();
		}  catch (Error err) {
			
		}
	}
}
