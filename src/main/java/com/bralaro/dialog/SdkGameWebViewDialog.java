/*
 * Builds its content in code: a menu bar with back and close buttons above a WebView that takes
 * the rest of the height and loads the given URL with JavaScript on. The bar and the WebView are
 * made in the constructor, but the buttons are added only in onCreate, and hideMenu relies on the
 * back button being the bar's first child.
 */
package com.bralaro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bralaro.util.ResourceUtil;
import com.norretro.viewinterface.BaseOnClickListener;

/**
 * A web page inside the game, full screen, with a menu bar (back, close) above it.
 */
public class SdkGameWebViewDialog extends Dialog {
	private final String url;
	private final LinearLayout menuBar;
	private final WebView webView;

	public SdkGameWebViewDialog(Activity activity, String url) {
		super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		this.url = url;
		menuBar = new LinearLayout(activity);
		webView = new WebView(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		Button back = new Button(getContext());
		back.setText(ResourceUtil.getStringId("vsgm_tony_btn_back"));
		back.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				// With no page history, back does nothing and the dialog stays open.
				if (webView.canGoBack()) webView.goBack();
			}
		});
		Button close = new Button(getContext());
		close.setText(ResourceUtil.getStringId("vsgm_tony_btn_close"));
		close.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				dismiss();
			}
		});
		menuBar.addView(back);
		menuBar.addView(close);
		root.addView(menuBar);
		// A height of 0 with weight 1 lets the WebView fill whatever height the menu bar leaves.
		root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	/** Leaves only the close button of the menu bar. */
	public void hideMenu() {
		menuBar.getChildAt(0).setVisibility(View.GONE);
	}

}
