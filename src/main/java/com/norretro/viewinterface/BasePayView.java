/*
 * Declares what a payment page supplies: life-cycle calls, its title and back-button choice, back
 * handling, layout parameters, enter and exit animations, a tag, and whether it is the coin charge
 * page.
 */
package com.norretro.viewinterface;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * A page of the payment dialog, shown and stacked by SdkPayViewManager.
 */
public interface BasePayView extends BaseSdkView {

	void onCreate();

	void onReturn();

	void onDestroy();

	CharSequence getViewTitle();

	boolean isShowBackBtn();

	boolean interceptOnBackEvent();

	ViewGroup.LayoutParams getSdkViewLayoutParams();

	Animation getStartAnimation(Animation.AnimationListener listener);

	Animation getEndAnimation(Animation.AnimationListener listener);

	Object getClassTag();

	boolean isCoinsChargeView();
}
