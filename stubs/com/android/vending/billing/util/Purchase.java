// Stand-in for Google Play in-app billing purchase (com.android.vending.billing.util.Purchase):
// a SKU and its developer payload. The billing stand-in never hands one out.
package com.android.vending.billing.util;

public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
