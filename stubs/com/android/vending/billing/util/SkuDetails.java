// Stand-in for Play billing: a SKU's price in the stand-in store's catalogue.
package com.android.vending.billing.util;

public class SkuDetails {
	private final String price;
	private final long priceAmountMicros;
	private final String priceCurrencyCode;

	public SkuDetails(String price, long priceAmountMicros, String priceCurrencyCode) {
		this.price = price;
		this.priceAmountMicros = priceAmountMicros;
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getPrice() {
		return price;
	}

	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}
}
