/*
 * Hands each touch event to an optional callback before the normal dispatch to its children, and
 * returns that dispatch's result, so the callback only watches and never consumes a touch.
 */
package com.norretro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Tells a callback of every touch that passes through it, without taking the touch.
 */
public class TouchCallbackView extends FrameLayout {

	public interface TouchCallback {
		void onTouch(MotionEvent event);
	}

	private TouchCallback touchCallback;

	public TouchCallbackView(Context context) {
		super(context);
	}

	public TouchCallbackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchCallback(TouchCallback touchCallback) {
		this.touchCallback = touchCallback;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Without a callback the view acts as a plain FrameLayout.
		if (touchCallback != null) {
			touchCallback.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
