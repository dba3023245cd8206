// Stand-in for Google Play in-app billing inventory (com.android.vending.billing.util.Inventory):
// always empty, nothing is ever purchased.
package com.android.vending.billing.util;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}

	public boolean hasPurchase(String sku) {
		return false;
	}
}
