package com.bralaro.sdks.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.bralaro.sdks.game.common.WinType;
import com.bralaro.sdks.game.community.MVCommunityFragment;
import com.bralaro.sdks.game.fragments.MVServiceFragment;

/**
 * The SDK's own window: shows the page that the extra "winType" names (a WinType name): Web
 * (the extra "URL"), Community or Services.
 */
public class MVMainActivity extends FragmentActivity {
	public static final String EXTRA_WIN_TYPE = "winType";
	public static final String EXTRA_URL = "URL";

	private WinType winType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(View.generateViewId());
		setContentView(container);

		winType = WinType.valueOf(getIntent().getStringExtra(EXTRA_WIN_TYPE));
		if (winType == WinType.Web) {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			container.addView(webView);
			webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
			return;
		}
		Fragment fragment = winType == WinType.Community ? new MVCommunityFragment() : new MVServiceFragment();
		getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
	}

	public WinType getWinType() {
		return winType;
	}
}
