package com.norretro.sdkview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.norretro.viewinterface.BaseSdkView;

/**
 * Base of the SDK's account pages and floating views.
 */
public class BaseRelativeLayout extends RelativeLayout implements BaseSdkView {

	public BaseRelativeLayout(Context context) {
		super(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Finds the page's views once its layout is inflated; pages with views override it. */
	public void initView() {
	}

	/** Goes back in the page shown on top of this one, if that page can. */
	@Override
	public boolean doViewGoBack() {
		if (getChildCount() > 1) {
			View top = getChildAt(getChildCount() - 1);
			if (top instanceof BaseSdkView) {
				return ((BaseSdkView) top).doViewGoBack();
			}
		}
		return false;
	}
}
