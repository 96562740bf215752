package com.tencent.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.a.util.PayStatus;
import com.tencent.payment.PayResultListener;
import com.tencent.payment.report.PayReporter;
import com.tencent.stats.facebook.FacebookStats;
import com.tencent.ui.gputil.IabHelper;
import com.tencent.ui.gputil.IabResult;
import com.tencent.ui.gputil.Purchase;

/**
 * Runs one purchase flow for the extras ItemType, point, productId, payStr, price, payPosition:
 * a completed purchase is consumed and reported onResult(1, {point, payStr}); any other end,
 * onResult(2, {point, payStr}). Then it finishes. PayUI.setup must be called before it starts.
 */
public class PayUI extends Activity {
	/**
	 * Passed to launchPurchaseFlow; the result comes back through onActivityResult with this code.
	 */
	private static final int REQUEST_CODE = 10001;

	/**
	 * Static, so every PayUI screen shares the helper and listener that the last setup call gave.
	 */
	private static IabHelper billingHelper;
	private static PayResultListener resultListener;

	private int point;
	private String payStr;
	private String price;
	/**
	 * Guards end, so the listener hears one result per screen, whichever of the callbacks or
	 * onDestroy comes first.
	 */
	private boolean ended = false;

	/**
	 * Must run before the activity starts; a later call replaces both for every screen that
	 * follows.
	 */
	public static void setup(IabHelper helper, PayResultListener listener) {
		billingHelper = helper;
		resultListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		point = intent.getIntExtra("point", 0);
		payStr = intent.getStringExtra("payStr");
		price = intent.getStringExtra("price");
		String sku = intent.getStringExtra("productId");
		String itemType = intent.getStringExtra("ItemType");
		Log.i("PaymentGpPay", "PayUI " + itemType + " " + sku + " position " + intent.getIntExtra("payPosition", 0));

		// Without setup there is no helper to launch the flow, so the screen reports failure at
		// once.
		if (billingHelper == null) {
			end(false);
			return;
		}
		try {
			billingHelper.launchPurchaseFlow(this, sku, itemType, REQUEST_CODE, purchaseListener, payStr);
		} catch (Exception e) {
			e.printStackTrace();
			end(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the helper does not claim go to the default handling.
		if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private final IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.i("PaymentGpPay", "Purchase finished: " + result + ", purchase: " + purchase);
			// Once this screen has ended, a purchase is left owned: GpPayManager's inventory query
			// consumes and reports it.
			if (ended) return;
			if (result.isFailure() || purchase == null) {
				end(false);
				return;
			}
			try {
				// Success is reported only after the consume finishes, in consumeListener, not
				// here.
				billingHelper.consumeAsync(purchase, consumeListener);
			} catch (Exception e) {
				e.printStackTrace();
				end(false);
			}
		}
	};

	private final IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.i("PaymentGpPay", "Consumption finished: " + result);
			if (result.isSuccess()) {
				// 统计, as GpPayManager does for the purchases it consumes
				try {
					PayReporter.getInstance(PayUI.this).reportCharge(2, point, price, 1);
					FacebookStats.logChargeSuccess(point, price, "0");
					PayStatus.getInstance(PayUI.this).reportPay();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A failed consume reports failure even though the purchase was made; the statistics
			// are sent only after a successful consume.
			end(result.isSuccess());
		}
	};

	private void end(boolean success) {
		if (ended) return;
		ended = true;
		if (resultListener != null) {
			// The result data is point as text and payStr as the extra gave it.
			resultListener.onResult(success ? 1 : 2, new String[] { String.valueOf(point), payStr });
		}
		// finish() leads to onDestroy, whose end(false) returns at once because ended is already
		// set.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Closed before the flow ended (e.g. back pressed): that is a failure too.
		end(false);
		super.onDestroy();
	}
}
