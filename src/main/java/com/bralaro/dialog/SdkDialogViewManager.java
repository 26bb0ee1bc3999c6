package com.bralaro.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stacks the pages of an SDK dialog in its container.
 */
public class SdkDialogViewManager {

	/** Puts the page on top, unless a page of the same class is on top already. */
	public static void addBaseSdkView(RelativeLayout parentView, View subView) {
		if (subView == null) return;
		int count = parentView.getChildCount();
		if (count > 0 && parentView.getChildAt(count - 1).getClass() == subView.getClass()) return;
		parentView.addView(subView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
