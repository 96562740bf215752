package com.tencent.ui.gputil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the billing service: setup, owned-item queries, purchase flow and consume. Every
 * purchase it hands out has a signature that verifies against the app's public key (the Base64
 * X.509 RSA key given to the constructor); one that does not is never handed out.
 * Only one asynchronous operation runs at a time; starting another throws IabAsyncException.
 * Listeners are called on the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = BillingService.RESULT_OK;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = BillingService.RESULT_USER_CANCELED;
	// The helper's own results
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public static class IabAsyncException extends Exception {
		public IabAsyncException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnQueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final String publicKey;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because it is written in the connection callback and read by checkSetupDone on the
	 * caller's thread.
	 */
	private volatile boolean setupDone = false;
	private boolean debugLog = false;
	private String debugTag = "IabHelper";

	/**
	 * Read and written only under this object's monitor, through flagStartAsync and flagEndAsync.
	 */
	private boolean asyncInProgress = false;
	private String asyncOperation = "";

	// The purchase flow waiting for its result
	private int purchaseRequestCode;
	private String purchaseItemType;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context so the helper does not hold on to an activity.
		context = ctx.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Only a successful setup blocks another one. After a failed setup, setupDone stays false
		// and startSetup may be called again.
		if (setupDone) throw new IllegalStateException("IabHelper is already set up.");
		logDebug("Starting in-app billing setup.");
		BillingService.connect(context, new BillingService.ConnectionListener() {
			public void onConnected(int response) {
				setupDone = response == BILLING_RESPONSE_RESULT_OK;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(response,
							setupDone ? "Setup successful." : "Billing service unavailable."));
				}
			}
		});
	}

	/**
	 * Opens the purchase screen; its result comes back through the activity's onActivityResult,
	 * which must pass it to handleActivityResult. The listener hears the outcome.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncException {
		// The setup check runs before the async flag is taken, so a failed check leaves no flag
		// set.
		checkSetupDone("launchPurchaseFlow");
		flagStartAsync("launchPurchaseFlow");
		logDebug("Buying " + itemType + " " + sku);
		// Stored before buy() is called, because handleActivityResult matches the result against
		// these fields.
		purchaseRequestCode = requestCode;
		purchaseItemType = itemType;
		purchaseListener = listener;
		int response = BillingService.buy(act, requestCode, sku, itemType, extraData);
		// The flag and pending listener are cleared before the listener runs, so the listener may
		// start another operation.
		if (response != BILLING_RESPONSE_RESULT_OK) {
			purchaseListener = null;
			flagEndAsync();
			if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
		}
	}

	/**
	 * Returns false when the result does not belong to the pending purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or with no flow pending, are left to the caller. Since
		// the listener is cleared below, a second delivery of the same result also returns false.
		if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// Cleared before the listener runs, so the listener can start a consume.
		flagEndAsync();

		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result.");
		} else {
			// A result without a response code counts as a bad response.
			int response = data.getIntExtra(BillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				String purchaseData = data.getStringExtra(BillingService.PURCHASE_DATA);
				String signature = data.getStringExtra(BillingService.DATA_SIGNATURE);
				// Purchase data is parsed only after its signature verifies.
				if (!verifyPurchase(purchaseData, signature)) {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
				} else {
					try {
						purchase = new Purchase(purchaseItemType, purchaseData, signature);
						result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
					} catch (JSONException e) {
						result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
				result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
			} else {
				result = new IabResult(response, "Purchase failed.");
			}
		}
		logDebug("Purchase finished: " + result);
		// A purchase is passed only on success. The listener runs on the thread that called this
		// method, which is the main thread when called from onActivityResult.
		if (listener != null) listener.onIabPurchaseFinished(result, result.isSuccess() ? purchase : null);
		return true;
	}

	/**
	 * A blocking call: the owned in-app items and subscriptions. Product details are not fetched
	 * (nothing reads them), so querySkuDetails and the sku lists change nothing.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus) throws IabException {
		checkSetupDone("queryInventory");
		Inventory inv = new Inventory();
		// If either query fails the whole call throws, so no partial inventory is returned.
		queryPurchases(inv, ITEM_TYPE_INAPP);
		queryPurchases(inv, ITEM_TYPE_SUBS);
		return inv;
	}

	public void queryInventoryAsync(final OnQueryInventoryFinishedListener listener) throws IabAsyncException {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// Runs on its own thread because queryInventory blocks.
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(false, null, null);
				} catch (IabException e) {
					result = e.getResult();
				}
				// The flag is cleared before posting, so the listener can start the next
				// operation.
				flagEndAsync();
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				mainHandler.post(new Runnable() {
					public void run() {
						// inv is null when the query failed.
						if (listener != null) listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncException {
		checkSetupDone("consume");
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				// The purchase is consumed by its token; the sku only appears in the result
				// message.
				int response = BillingService.consumePurchase(purchase.getToken());
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " + purchase.getSku()
						: "Error consuming sku " + purchase.getSku());
				flagEndAsync();
				mainHandler.post(new Runnable() {
					public void run() {
						if (listener != null) listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private void queryPurchases(Inventory inv, String itemType) throws IabException {
		Bundle owned = BillingService.getPurchases(itemType);
		// A missing response code counts as a bad response.
		int response = owned.getInt(BillingService.RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error querying owned items.");
		}
		ArrayList<String> dataList = owned.getStringArrayList(BillingService.PURCHASE_DATA_LIST);
		ArrayList<String> signatureList = owned.getStringArrayList(BillingService.SIGNATURE_LIST);
		// The two lists pair data and signature by index, so their sizes must match.
		if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Bad owned-items answer.");
		}
		for (int i = 0; i < dataList.size(); i++) {
			String purchaseData = dataList.get(i);
			String signature = signatureList.get(i);
			// An owned item that does not verify is dropped with a warning, and the other items
			// are still added.
			if (!verifyPurchase(purchaseData, signature)) {
				Log.w(debugTag, "Owned item skipped, signature does not verify: " + purchaseData);
				continue;
			}
			try {
				inv.addPurchase(new Purchase(itemType, purchaseData, signature));
			} catch (JSONException e) {
				// A single malformed entry fails the whole query.
				throw new IabException(IABHELPER_BAD_RESPONSE, "Bad purchase data.", e);
			}
		}
	}

	/**
	 * True only when the signature is a SHA1withRSA signature of the data by the app's key.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		// Empty data, signature or key gives false without any crypto work.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
			return false;
		}
		try {
			// The key is decoded and parsed again on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(debugTag, "Signature check failed: " + e);
			return false;
		}
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) throw new IllegalStateException("IabHelper is not set up; can't " + operation);
	}

	/**
	 * Synchronized, so two threads cannot both take the flag.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncException {
		if (asyncInProgress) {
			throw new IabAsyncException("Can't start " + operation + " while " + asyncOperation + " is in progress.");
		}
		asyncInProgress = true;
		asyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	private synchronized void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncInProgress = false;
		asyncOperation = "";
	}

	private void logDebug(String msg) {
		if (debugLog) Log.d(debugTag, msg);
	}
}
