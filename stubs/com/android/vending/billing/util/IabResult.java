// Stand-in for Play billing: the outcome of a call to the stand-in store.
package com.android.vending.billing.util;

public class IabResult {
	private final boolean success;

	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
