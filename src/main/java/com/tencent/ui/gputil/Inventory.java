package com.tencent.ui.gputil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases an inventory query found, by sku; only purchases whose signature was verified.
 */
public class Inventory {
	/**
	 * One entry per sku, so a later purchase of the same sku replaces the earlier one; insertion
	 * order is kept.
	 */
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		purchases.put(p.getSku(), p);
	}

	/** Null when the sku is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		// A new list on each call; changing it leaves the inventory as it was.
		return new ArrayList<Purchase>(purchases.values());
	}
}
