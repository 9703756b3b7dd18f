// Stand-in for Play billing: an owned SKU.
package com.android.vending.billing.util;

public class Purchase {
	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
