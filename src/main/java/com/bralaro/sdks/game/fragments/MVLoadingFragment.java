/*
 * Builds its view in code, with no layout resource: a frame that fills the container, with one
 * progress spinner centred in it.
 */
package com.bralaro.sdks.game.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A page that only shows that something is loading.
 */
public class MVLoadingFragment extends MVBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(getActivity());
		// WRAP_CONTENT keeps the spinner at its own size, and Gravity.CENTER puts it in the middle
		// of the frame.
		layout.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return layout;
	}
}
