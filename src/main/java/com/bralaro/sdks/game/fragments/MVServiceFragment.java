/*
 * Shows the service web view full screen and logs the current user in by loading a signed login
 * URL. onCreateView wires image picking to upload and wires close and refresh to the hosting
 * activity. It then loads the page for a user on first show, or restarts a view that already holds
 * a page. When Config.isTestMode is 0 the URL is built right away; otherwise updateToken first
 * fetches a dynamic token over HTTP and its success handler calls loadUrl, while any failure shows
 * a toast and an error page.
 */
package com.bralaro.sdks.game.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norretro.floatmenu.SDKMenuManager;
import com.norretro.view.ImagePickerView;
import com.norretro.view.ServicesWebView;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.MD5;
import com.bralaro.define.DeviceInfo;
import com.bralaro.sdks.game.common.ServicesHelper;
import com.bralaro.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MVServiceFragment extends MVBaseFragment {
	private ServicesWebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is obtained from ServicesHelper rather than inflated, and it may already hold a
		// loaded page, which hasLoad checks below; the listeners set next are bound to this
		// fragment.
		mWebView = ServicesHelper.getInstance().getServicesWebView(getActivity());
		mWebView.setImagePickerListener(new ImagePickerView.ImagePickerViewListener() {

			@Override
			public void onPick(String... path) {
				// Only the first picked path is uploaded, scaled to the view's maximum upload
				// size.
				ServicesHelper.getInstance().scaleImageAndUpload(path[0], mWebView.getMaxUploadSize());
			}

			@Override
			public void onCancel() {

			}

		});
		mWebView.setServicesViewListener(new ServicesWebView.ServicesViewListener() {

			@Override
			public void onClose() {
				getActivity().finish();
			}

			@Override
			public void onRefresh() {
				// The reload touches the web view, so it is posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (Config.isTestMode == 0) {
							loadUrl("xx");
						} else {
							MVServiceFragment.this.updateToken();
						}
					}

				});
			}

		});

		MobUser user = MobUserManager.getInstance().getCurrentUser();
		// With no user, nothing is loaded unless the view already has a page, in which case
		// restart is used instead of a new login.
		if (user != null && !mWebView.hasLoad()) {
			mWebView.checkUser(user);
			if (Config.isTestMode == 0) {
				loadUrl("xx");
			} else {
				updateToken();
			}
		} else if (mWebView.hasLoad()) {
			mWebView.restart();
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(params);
		// Showing the page resets the service note count held by SDKMenuManager to 0.
		SDKMenuManager.getInstance(getActivity()).setServiceNoteNum(0);
		return mWebView;
	}

	private void loadUrl(String token) {
		final String packageName = DeviceInfo.getInstance(null).getPackageName();
		final int systemOs = 1;
		// Whole seconds as text; for example, 1,234,567 ms becomes "1234". The same string goes
		// into both the sign and the URL, so they stay consistent.
		String time = System.currentTimeMillis() / 1000 + "";

		// The sign is the MD5 of user id, package, token, time and os joined in that order with no
		// separators; the URL carries the same values. A current user must exist, since getUserid
		// is called on it directly.
		String sign = MD5.crypt(MobUserManager.getInstance().getCurrentUser().getUserid() + packageName + token + time + systemOs);
		String host = MobUserManager.getInstance().getServiceHost();
		String url = host + "/api/login?user_id=" + MobUserManager.getInstance().getCurrentUser().getUserid() + "&token=" + token + "&package=" + packageName + "&time="
				+ time + "&os=" + systemOs + "&sign=" + sign + "&logo=" + "bralaro";
		mWebView.loadUrl(url);
	}

	private void updateToken() {
		mWebView.showProcessDialog();
		DeviceInfo info = DeviceInfo.getInstance(getActivity());

		SdkHttpRequest request = SdkHttpRequest.dynamicToken();

		MobUser user = MobUserManager.getInstance().getCurrentUser();
		long time = System.currentTimeMillis() / 1000;
		final String userId = user.getUserid();
		final String token = user.getToken();
		request.initHeader(info);
		request.addPostValue("userid", userId);
		request.addPostValue("token", token);
		request.addPostValue("time", time + "");
		// flag is the MD5 of userid, token, a fixed string and time, joined in that order.
		request.addPostValue("flag", MD5.crypt(userId + token + "SIGN_SALT_PLACEHOLDER" + time));

		request.setHttpEventListener(new HttpRequest.HttpEventListener() {

			@Override
			public void requestDidStart(HttpRequest httpRequest) {

			}

			@Override
			public void requestDidSuccess(HttpRequest httpRequest, String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if (json.optInt("status", 0) == 1) {
						try {
							// A missing data object throws and is routed to requestDidFailed; a
							// missing dynameicToken key does not throw, and the optString default
							// is passed to loadUrl.
							String token = json.getJSONObject("data").optString("dynameicToken");
							loadUrl(token);
						} catch (JSONException e) {
							requestDidFailed(httpRequest);
						}
					} else {
						requestDidFailed(httpRequest);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					requestDidFailed(httpRequest);
				}
			}

			@Override
			public void requestDidFailed(HttpRequest httpRequest) {
				showToast(ResourceUtil.getStringId("vsgm_tony_err_unknown"));
				mWebView.loadErrorPage("");
			}
		});
		request.asyncStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// onOffLine runs after the superclass teardown on every destroy, whether or not a page was
		// loaded.
		mWebView.onOffLine();
	}
}
