// Stand-in for Play billing: no store can be reached here. The catalogue and what is owned
// are set only by a test's or a run's own call; nothing here ever makes a SKU owned.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IabHelper {
	public static final Map<String, SkuDetails> CATALOGUE = new HashMap<String, SkuDetails>();
	public static final Set<String> OWNED = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	// The key is handed in as it is and not used: there is no store to check signatures for
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		for (String sku : moreSkus) {
			if (!CATALOGUE.containsKey(sku)) {
				listener.onQueryInventoryFinished(new IabResult(false), null);
				return;
			}
			inventory.skuDetails.put(sku, CATALOGUE.get(sku));
			if (OWNED.contains(sku)) {
				inventory.purchases.put(sku, new Purchase(sku));
			}
		}
		listener.onQueryInventoryFinished(new IabResult(true), inventory);
	}

	// Unpaid unless the SKU was made owned by a test's or a run's own call
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (OWNED.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(true), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(false), null);
		}
	}

	// No store activity is started, so no result is ever the helper's
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
