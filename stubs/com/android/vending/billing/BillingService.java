/*
 * Stand-in for the app store's in-app billing service: not the real service; only the calls that
 * com.tencent.ui.gputil.IabHelper makes. It answers unpaid: nothing is owned, and a purchase flow
 * ends as cancelled by the user. Only a test's own call changes that (addOwnedPurchase,
 * completeNextPurchase). It makes no key and signs nothing: the purchase data and signature a test
 * gives are handed back as they are, and IabHelper's signature check decides about them.
 * The connection and the purchase screen's result arrive later on the main looper, as the real
 * service delivers them; the queries and the consume answer at once, like its blocking calls.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Keys of the answers (purchase result Intent and owned-items Bundle). */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String PURCHASE_DATA = "PURCHASE_DATA";
    public static final String DATA_SIGNATURE = "DATA_SIGNATURE";
    public static final String PURCHASE_DATA_LIST = "PURCHASE_DATA_LIST";
    public static final String SIGNATURE_LIST = "SIGNATURE_LIST";

    private static final String TAG = "BillingService";

    public interface ConnectionListener {
        void onConnected(int response);
    }

    private static final class Owned {
        final String itemType, sku, data, signature;

        Owned(String itemType, String sku, String data, String signature) {
            this.itemType = itemType;
            this.sku = sku;
            this.data = data;
            this.signature = signature;
        }
    }

    private static final List<Owned> owned = new ArrayList<Owned>();
    private static String[] nextPurchase = null; // data, signature

    private BillingService() {
    }

    // ---- test controls ----

    /** The account owns this item (test use only). */
    public static synchronized void addOwnedPurchase(String itemType, String sku, String purchaseData,
            String signature) {
        owned.add(new Owned(itemType, sku, purchaseData, signature));
    }

    /** The next purchase flow completes and answers this data and signature (test use only). */
    public static synchronized void completeNextPurchase(String purchaseData, String signature) {
        nextPurchase = new String[] { purchaseData, signature };
    }

    public static synchronized void reset() {
        owned.clear();
        nextPurchase = null;
    }

    // ---- the service ----

    public static void connect(Context context, final ConnectionListener listener) {
        Log.i(TAG, "connect " + context.getPackageName());
        post(new Runnable() {
            public void run() {
                listener.onConnected(RESULT_OK);
            }
        });
    }

    /** The items of this type that the account owns. */
    public static synchronized Bundle getPurchases(String itemType) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Owned o : owned) {
            if (o.itemType.equals(itemType)) {
                data.add(o.data);
                signatures.add(o.signature);
            }
        }
        // Every owned item comes back in one answer with no continuation token, while the real
        // service pages long lists.
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Consumes the owned in-app item whose purchase data holds this purchaseToken. */
    public static synchronized int consumePurchase(String purchaseToken) {
        for (Iterator<Owned> it = owned.iterator(); it.hasNext();) {
            Owned o = it.next();
            if ("inapp".equals(o.itemType) && purchaseToken != null && purchaseToken.length() > 0
                    && purchaseToken.equals(tokenOf(o.data))) {
                it.remove();
                Log.i(TAG, "consumed " + o.sku);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * Opens the purchase screen for this item: answers RESULT_OK when it opens, and the screen's
     * result later reaches the activity's onActivityResult with this requestCode.
     */
    public static synchronized int buy(final Activity activity, final int requestCode, final String sku,
            final String itemType, String developerPayload) {
        for (Owned o : owned) {
            if (o.itemType.equals(itemType) && o.sku.equals(sku)) {
                return RESULT_ITEM_ALREADY_OWNED;
            }
        }
        final String[] completed = nextPurchase;
        nextPurchase = null;
        Log.i(TAG, "buy " + itemType + " " + sku + (completed == null ? ": cancelled" : ": completed"));
        post(new Runnable() {
            public void run() {
                Intent data = new Intent();
                int resultCode;
                if (completed == null) {
                    data.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
                    resultCode = Activity.RESULT_CANCELED;
                } else {
                    addOwnedPurchase(itemType, sku, completed[0], completed[1]);
                    data.putExtra(RESPONSE_CODE, RESULT_OK);
                    data.putExtra(PURCHASE_DATA, completed[0]);
                    data.putExtra(DATA_SIGNATURE, completed[1]);
                    resultCode = Activity.RESULT_OK;
                }
                deliverResult(activity, requestCode, resultCode, data);
            }
        });
        return RESULT_OK;
    }

    /** Hands the screen's result to the activity that opened it, as the platform does. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, requestCode, resultCode, data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String tokenOf(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (Exception e) {
            return null;
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
