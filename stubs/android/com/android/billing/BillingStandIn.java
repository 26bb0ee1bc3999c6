/*
 * Stand-in for the Google Play billing service, which can't be reached here. Every purchase
 * answers unpaid: the player cancelled and no purchase token exists. Only a test may put
 * another Store in its place.
 */
package com.android.billing;

import android.app.Activity;

public class BillingStandIn {

	public interface PurchaseListener {
		/** purchaseToken is null when nothing was paid. */
		void onPurchaseFinished(String sku, String purchaseToken);
	}

	/** Answers a purchase of a sku with its purchase token, or null when nothing was paid. */
	public interface Store {
		String purchase(String sku);
	}

	public static Store store = new Store() {
		@Override
		public String purchase(String sku) {
			return null;
		}
	};

	public static void purchase(Activity activity, String sku, PurchaseListener listener) {
		listener.onPurchaseFinished(sku, store.purchase(sku));
	}
}
