/*
 * Contract for handlers that carry out one kind of open action.
 */
package com.ixrodex.open;

import android.content.Context;

public interface VsgmOpenInterface {
	public boolean openAction(Context context, String action, String desc, Object obj, int statisticsId);
}
