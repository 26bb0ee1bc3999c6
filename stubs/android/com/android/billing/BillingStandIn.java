/*
 * Stand-in for the Google Play billing service, which can't be reached here. Every purchase
 * answers unpaid: the player cancelled and no purchase token exists.
 */
package com.android.billing;

import android.app.Activity;

public class BillingStandIn {

	public interface PurchaseListener {
		/** purchaseToken is null when nothing was paid. */
		void onPurchaseFinished(String sku, String purchaseToken);
	}

	public static void purchase(Activity activity, String sku, PurchaseListener listener) {
		listener.onPurchaseFinished(sku, null);
	}
}
