/*
 * Opens a payment channel's web page in a WebView inside a pay step. onCreate sets up the web
 * view, registers two JavaScript bridges and starts a chain of two requests. requestOrder asks the
 * pay host for an order id, and requestDidSuccess passes that id to requestPayUrl, whose answer
 * carries the page URL to load. The page reports back through the bridges: finish records the
 * result, and close marks the view as leaving and triggers back. interceptOnBackEvent reads those
 * flags to choose between closing the coins charge views, refreshing coin funds, and stepping back
 * in the web history.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norretro.pay.SdkPayDataManager;
import com.norretro.pay.SdkPayViewManager;
import com.norretro.viewinterface.WebInterface;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.PaymentParam;

import java.net.URLDecoder;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他支付渠道的入口
 *
 */
public class OtherPayChannelWebView extends BasePayRelativeLayout {

	private WebView payWebView;
	private String channelId;
	private String channelName;
	/**
	 * Endpoint for ordinary purchases; coinsCreateUrl replaces it when payParam marks a coins
	 * charge.
	 */
	private String createUrl = Config.getPayNewHost()+"/transaction/create";
	private String coinsCreateUrl = Config.getPayNewHost()+"/transaction/coins";
	/**
	 * Set only by the page through WebPayFinishInterface, while isViewBack is set by
	 * WebPayCloseInterface.
	 */
	private boolean isPayFinish = false;
	private boolean isPaySuccess = false;
	private boolean isViewBack = false;

	public OtherPayChannelWebView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public OtherPayChannelWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPayChannelWebView(Context context) {
		super(context);
	}

	@Override
	public void onCreate() {
		// createView has already set payParam, channelId and channelName by the time this runs.
		payWebView = (WebView) findViewById("pay_webview");
		WebSettings setting = payWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setBuiltInZoomControls(false);
		// Exposes the two bridges to page scripts under these names.
		payWebView.addJavascriptInterface(new WebPayCloseInterface(),
				"vsgmWebPayClose");
		payWebView.addJavascriptInterface(new WebPayFinishInterface(),
				"vsgmWebPayFinish");
		
		payWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				//处理短信
				if(url.startsWith("sms:")){
					// An sms: link opens the messaging app, and a "?body=" part is split off and
					// URL-decoded into the sms_body extra; "sms:123?body=hi%20there" targets
					// "sms:123" with the body "hi there".
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme();
					try {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
						String[] parts = url.split("\\?body=");
						if(scheme.equalsIgnoreCase("sms") && parts.length>1){
							sendIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(parts[0]));
							sendIntent.putExtra("sms_body", URLDecoder.decode(parts[1]));
						}
						// Any exception while starting the activity is caught and ignored, so the
						// page stays where it is.
						getContext().startActivity(sendIntent);
					} catch (Exception e) {
					}
				}else if(url.startsWith("http:") || url.startsWith("https:")){
					// http and https links load in this web view; since true is returned for every
					// URL, other schemes are neither loaded nor passed on.
					view.loadUrl(url);
				}
				
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				// The shared loading view follows each page load and is also ended on a load
				// error.
				showLoadingView();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoadingView();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoadingView();
			}

		});

		payWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				// The web view's own dialog asks, so the page gets its answer.
				return false;
			}

			@Override
			public boolean onJsAlert(WebView view, String url,
					String message, JsResult result) {
				// Returning false lets the web view show its own alert.
				return false;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});

		requestOrder();
	}

	@Override
	public boolean interceptOnBackEvent() {
		// Once the page has finished or asked to close, back is not consumed, so the view can be
		// left. A successful finish with getCoinsCharge() == 2 also closes all coins charge views,
		// and coin funds are refreshed in either case. Otherwise back steps through the web
		// history while there is any.
		boolean result = false;
		if (isPayFinish || isViewBack) {
			if (isPayFinish && isPaySuccess) {
				if (payParam.getCoinsCharge() == 2) {
					SdkPayViewManager.closeAllCoinsChargeView();
				}

			}
			SdkPayDataManager.INSTANCE.refreshCoinFunds();
		} else {
			if (payWebView.canGoBack()) {
				payWebView.goBack();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onDestroy() {
		if (payWebView != null) {
			// The clients are detached before destroy so no page callbacks reach this view; the
			// null field then tells requestDidSuccess not to load a URL.
			payWebView.setWebViewClient(null);
			payWebView.setWebChromeClient(null);
			payWebView.stopLoading();
			payWebView.destroy();
			payWebView = null;
		}
		hideLoadingView();
	}

	private void requestPayUrl(String orderId) {
		// Adds the order and channel to the shared parameters; the answer comes back in
		// requestDidSuccess.
		Hashtable<String, String> params = getBaseRequestParams();
		params.put("orderId", orderId);
		params.put("channelId", channelId);
		requestApi(SdkHttpRequest
				.postRequest(payParam.isCoinsCharge() ? coinsCreateUrl : createUrl, "", params)
				.setFlagKey("signature"));
	}

	private void requestOrder() {
		// Does nothing when payParam is null.
		if (payParam != null) {
			Hashtable<String, String> param = new Hashtable<String, String>();
			// Time in whole seconds, so 1234567 ms is sent as "1234".
			String time = "" + (System.currentTimeMillis() / 1000);
			param.put("serverId", payParam.getServerId());
			param.put("account", payParam.getAccount());
			param.put("roleId", payParam.getRoleId());
			param.put("extra", payParam.getExtra());
			param.put("time", time);
			requestApi(SdkHttpRequest.postRequest(Config.getPayHost(),
					WebAPI.GET_ORDER_ID, param));
		}
	}

	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// The order-id answer is recognised by its function; any other answer is treated as
			// the pay URL answer.
			if (WebAPI.GET_ORDER_ID.equals(httpRequest.getFunction())) {
				// Order answers mark success with "code" 1 and pay URL answers with "status" 1; on
				// failure both carry the message in "data".
				if (1 == json.optInt("code")) {
					String orderId = json.optString("orderId");
					requestPayUrl(orderId);
				} else {
					hideLoadingView();
					Toast.makeText(getContext(), json.optString("data"),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				int status = json.optInt("status", 0);
				if (status == 1) {
					String url = json.optString("data");
					// The view may have been left, and its web view destroyed, before the answer.
					if (payWebView != null) payWebView.loadUrl(url);
				} else {
					hideLoadingView();
					Toast.makeText(getContext(), json.optString("data"),
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (JSONException e) {
			// An answer that is not JSON ends the wait with a message.
			hideLoadingView();
			Toast.makeText(getContext(), findString("vsgm_tony_err_unknown"), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Animation getStartAnimation(Animation.AnimationListener listener) {
		// Returns no slide animation, unlike the base class.
		return null;
	}

	@Override
	public Animation getEndAnimation(Animation.AnimationListener listener) {
		return null;
	}

	@Override
	public String getViewTitle() {
		return channelName;
	}

	public static OtherPayChannelWebView createView(Context ctx,
			PaymentParam param, String channelId, String channelName) {
		OtherPayChannelWebView view = null;
		if (ctx != null) {
			// The fields are set before onCreate because onCreate sends the order request at once.
			view = (OtherPayChannelWebView) LayoutInflater.from(ctx).inflate(
					findLayoutId("vsgm_tony_pay_view_channel_web"), null);
			view.channelId = channelId;
			view.channelName = channelName;
			view.payParam = param;
			view.onCreate();
		}

		return view;
	}

	@Override
	public boolean isCoinsChargeView() {
		// Reports false whatever payParam says.
		return false;
	}

	public class WebPayCloseInterface implements WebInterface {
		@JavascriptInterface
		public void close() {
			// Set before triggering back so that interceptOnBackEvent lets the view close.
			isViewBack = true;
			doBackPressed();
		}
	}

	public class WebPayFinishInterface implements WebInterface {
		@JavascriptInterface
		public void finish(boolean isSuccess) {
			// Only records the result; it is acted on when back is next handled.
			isPaySuccess = isSuccess;
			isPayFinish = true;
		}
	}
}
