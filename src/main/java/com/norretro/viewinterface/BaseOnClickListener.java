package com.norretro.viewinterface;

import android.view.View;

/**
 * Click listener of the SDK's views; subclasses handle the click in onBaseClick.
 */
public abstract class BaseOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		onBaseClick(v);
	}

	public abstract void onBaseClick(View v);
}
