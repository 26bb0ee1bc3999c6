/*
 * Builds its screen in code: a FrameLayout with a generated id holds either a WebView or one
 * fragment. For Web, the URL loads at once. When requestToken is set and a user is signed in, it
 * loads only after loadWithToken has fetched a dynamic token and appended the user id and token.
 * Community opens its fragment and every other non-Web type opens the service fragment; back
 * presses go first to a fragment that is an MVBaseFragment.
 */
package com.bralaro.sdks.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.Keys;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.MD5;
import com.bralaro.define.DeviceInfo;
import com.bralaro.util.ResourceUtil;

import com.bralaro.sdks.game.common.WinType;
import com.bralaro.sdks.game.community.MVCommunityFragment;
import com.bralaro.sdks.game.fragments.MVBaseFragment;
import com.bralaro.sdks.game.fragments.MVServiceFragment;

import org.json.JSONObject;

/**
 * The SDK's own window: shows the page that the extra "winType" names (a WinType name): Web
 * (the extra "URL", after a dynamic token when "requestToken" is set), Community or Services.
 */
public class MVMainActivity extends FragmentActivity {
	public static final String EXTRA_WIN_TYPE = "winType";
	public static final String EXTRA_URL = "URL";
	/** With it, the page's URL gets the user and a dynamic token for the page to log in with. */
	public static final String EXTRA_REQUEST_TOKEN = "requestToken";

	private int containerId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The generated id lets the fragment transaction and findFragmentById find this container.
		containerId = View.generateViewId();
		container.setId(containerId);
		setContentView(container);

		// The extra must exactly name a WinType: a missing extra throws NullPointerException and
		// an unknown name throws IllegalArgumentException.
		WinType winType = WinType.valueOf(getIntent().getStringExtra(EXTRA_WIN_TYPE));
		if (winType == WinType.Web) {
			WebView webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			container.addView(webView);
			String url = getIntent().getStringExtra(EXTRA_URL);
			MobUser user = MobUserManager.getInstance().getCurrentUser();
			// With no signed-in user, the plain URL loads without a token even when one was asked
			// for.
			if (getIntent().getBooleanExtra(EXTRA_REQUEST_TOKEN, false) && user != null) {
				loadWithToken(webView, url, user);
			} else {
				webView.loadUrl(url);
			}
			// The Web case adds no fragment, so onBackPressed finds none and closes the window on
			// the first back press.
			return;
		}
		Fragment fragment = winType == WinType.Community ? new MVCommunityFragment() : new MVServiceFragment();
		// commitNow puts the fragment in place at once, so findFragmentById in onBackPressed
		// already finds it.
		getSupportFragmentManager().beginTransaction().add(containerId, fragment).commitNow();
	}

	/** The page goes back first; the window closes only when the page has nothing to go back to. */
	@Override
	public void onBackPressed() {
		Fragment page = getSupportFragmentManager().findFragmentById(containerId);
		// With no MVBaseFragment, or one that returns false, the default back handling closes the
		// activity.
		if (!(page instanceof MVBaseFragment) || !((MVBaseFragment) page).onBackPressed()) {
			super.onBackPressed();
		}
	}

	private void loadWithToken(final WebView webView, final String url, final MobUser user) {
		// The time is in seconds, not milliseconds, and is used both as the sent time and inside
		// the flag.
		long time = System.currentTimeMillis() / 1000;
		SdkHttpRequest request = SdkHttpRequest.dynamicToken();
		request.initHeader(DeviceInfo.getInstance(this));
		request.addPostValue(Keys.POST_KEY_USERID, user.getUserid());
		request.addPostValue(Keys.POST_KEY_TOKEN, user.getToken());
		request.addPostValue(Keys.POST_KEY_TIME, time + "");
		// The flag is an MD5 of the user id, the token, a fixed string and the same time value
		// sent above, so both must come from this one reading of the clock.
		request.addPostValue(Keys.POST_KEY_FLAG, MD5.crypt(user.getUserid() + user.getToken() + "SIGN_SALT_PLACEHOLDER" + time));
		request.setHttpEventListener(new HttpRequest.HttpEventListener() {
			@Override
			public void requestDidStart(HttpRequest request) {
			}

			@Override
			public void requestDidSuccess(HttpRequest request, String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.optInt("status") == 1) {
						// Status 1 must come with a data object; if it is missing, getJSONObject
						// throws and the failure toast shows.
						String token = json.getJSONObject("data").optString("dynameicToken");
						// The user id and token are joined with "&" when the URL already has a
						// query, otherwise with "?", e.g. "/page" becomes
						// "/page?user_id=7&token=abc".
						webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "user_id=" + user.getUserid() + "&token=" + token);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any other status, or a parse error, ends with the same toast as a failed
				// request, and the WebView stays empty.
				requestDidFailed(request);
			}

			@Override
			public void requestDidFailed(HttpRequest request) {
				Toast.makeText(MVMainActivity.this, ResourceUtil.getStringId("vsgm_tony_err_unknown"), Toast.LENGTH_SHORT).show();
			}
		});
		request.asyncStart();
	}

}
