/*
 * Covers a list or page with a spinner while loading, a message when empty, or a message plus
 * refresh button on failure. It starts hidden; show picks the state and raises the layout above
 * its siblings, and hide takes it away.
 */
package com.norretro.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaro.util.ResourceUtil;
import com.norretro.viewinterface.BaseOnClickListener;

/**
 * Covers a list or page with its state: 0 loading, 1 failed (with a refresh button), 4 empty.
 */
public class TipsLayout extends LinearLayout {
	public static final int STATE_LOADING = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_EMPTY = 4;

	private final ProgressBar progressBar;
	private final TextView textView;
	private final Button refreshButton;

	public TipsLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Being clickable, the shown layout takes the taps that land on it, so the content it
		// covers does not get them.
		setClickable(true);
		progressBar = new ProgressBar(context);
		textView = new TextView(context);
		refreshButton = new Button(context);
		refreshButton.setText(ResourceUtil.getStringId("vsgm_tony_tips_refresh"));
		addView(progressBar);
		addView(textView);
		addView(refreshButton);
		setVisibility(GONE);
	}

	public void show(int state) {
		progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		textView.setVisibility(state == STATE_LOADING ? GONE : VISIBLE);
		// Any state other than 1 gets the empty text, including loading, whose text view is hidden
		// anyway, and any unknown number.
		textView.setText(ResourceUtil.getStringId(state == STATE_ERROR ? "vsgm_tony_tips_error" : "vsgm_tony_tips_empty"));
		refreshButton.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
		setVisibility(VISIBLE);
		bringToFront();
	}

	public void hide() {
		setVisibility(GONE);
	}


	public void setOnRefreshButtonClickListener(final BaseOnClickListener listener) {
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching to loading first hides the refresh button, so it cannot be tapped
				// again while the listener's reload runs.
				show(STATE_LOADING);
				listener.onClick(v);
			}
		});
	}
}
