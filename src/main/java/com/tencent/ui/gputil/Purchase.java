package com.tencent.ui.gputil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its JSON data and the signature over that data.
 */
public class Purchase {
	final String itemType;
	final String originalJson;
	final String signature;
	private final String sku;
	private final int purchaseState;
	private final String token;

	/**
	 * Throws when the data is not JSON or names no productId.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		// Kept as the exact text received, since the signature covers that data and not a
		// re-serialised form.
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// getString throws when productId is missing, so every Purchase has a sku.
		this.sku = o.getString("productId");
		// A missing purchaseState reads as 0 and a missing purchaseToken as an empty string.
		this.purchaseState = o.optInt("purchaseState", 0);
		this.token = o.optString("purchaseToken");
	}

	public String getSku() { return sku; }
	public int getPurchaseState() { return purchaseState; }
	public String getToken() { return token; }

	public String toString() {
		return "Purchase(" + itemType + "): " + originalJson;
	}
}
