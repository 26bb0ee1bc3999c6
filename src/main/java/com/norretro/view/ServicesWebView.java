package com.norretro.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralaro.account.po.MobUser;
import com.bralaro.sdks.imagepicker.ImagePickerHelper;
import com.norretro.viewinterface.WebInterface;

/**
 * The web page of the customer service and the forum. The page calls the bridge
 * "bralaRoServices" (close, refresh, pickImage); the upload progress goes back to the page's
 * functions onImageUploadBegin, onImageUploadPercent(n) and onImageUploadFinish(status, data).
 */
public class ServicesWebView extends WebView {

	public interface ServicesViewListener {
		void onClose();

		void onRefresh();
	}

	private static final int MAX_UPLOAD_SIZE = 500 * 1024;

	private Activity activity;
	private ServicesViewListener servicesViewListener;
	private ImagePickerView.ImagePickerViewListener imagePickerListener;
	private ProgressDialog processDialog;
	private int maxImagePickCount = 1;
	private boolean hasLoad;
	private String userId;

	public ServicesWebView(Context context) {
		super(context);
	}

	public ServicesWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProcessDialog();
			}
		});
		addJavascriptInterface(new ServicesInterface(), "bralaRoServices");
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setMaxImagePickCount(int count) {
		this.maxImagePickCount = count;
	}


	/** Images larger than this many bytes are scaled down before they are uploaded. */
	public int getMaxUploadSize() {
		return MAX_UPLOAD_SIZE;
	}

	public void setServicesViewListener(ServicesViewListener listener) {
		this.servicesViewListener = listener;
	}

	public void setImagePickerListener(ImagePickerView.ImagePickerViewListener listener) {
		this.imagePickerListener = listener;
	}

	@Override
	public void loadUrl(String url) {
		hasLoad = true;
		super.loadUrl(url);
	}

	public boolean hasLoad() {
		return hasLoad;
	}

	/** A page loaded for another user is dropped, so the next load is for this one. */
	public void checkUser(MobUser user) {
		if (userId != null && !userId.equals(user.getUserid())) {
			hasLoad = false;
		}
		userId = user.getUserid();
	}

	/** Shows the page again after the window was reopened. */
	public void restart() {
		onResume();
	}

	public void loadErrorPage(String message) {
		loadDataWithBaseURL(null, "<html><body>" + message + "</body></html>", "text/html", "UTF-8", null);
	}

	/** The window closed: the page stops. */
	public void onOffLine() {
		onPause();
	}

	public void showProcessDialog() {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (processDialog == null) processDialog = new ProgressDialog(activity);
				processDialog.show();
			}
		});
	}

	public void dismissProcessDialog() {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (processDialog != null) processDialog.dismiss();
			}
		});
	}

	public void sendImageBegin() {
		callPage("onImageUploadBegin()");
	}

	public void onImageUploadPercent(int percent) {
		callPage("onImageUploadPercent(" + percent + ")");
	}

	public void onImageUploadFinish(int status, String data) {
		callPage("onImageUploadFinish(" + status + ", " + org.json.JSONObject.quote(data) + ")");
	}

	private void callPage(final String script) {
		post(new Runnable() {
			@Override
			public void run() {
				ServicesWebView.super.loadUrl("javascript:" + script);
			}
		});
	}

	private class ServicesInterface implements WebInterface {
		@JavascriptInterface
		public void close() {
			if (servicesViewListener != null) servicesViewListener.onClose();
		}

		@JavascriptInterface
		public void refresh() {
			if (servicesViewListener != null) servicesViewListener.onRefresh();
		}

		@JavascriptInterface
		public void pickImage() {
			// The owner of the page sets the count as images are picked and uploaded.
			if (activity != null && imagePickerListener != null && maxImagePickCount > 0) {
				ImagePickerHelper.getInstance().invokeImagePicker(activity, imagePickerListener);
			}
		}
	}
}
