/*
 * Hosts one step of the payment flow as a RelativeLayout that sends HTTP requests for itself and
 * reacts to how they end. requestApi waits 200 ms on the view's handler, sets this view as the
 * listener and starts the request asynchronously. The listener callbacks show and hide the shared
 * loading view through SdkPayViewManager. A request sent through requestApiWithFailView is kept in
 * cacheRequest, so if it fails an overlay appears whose retry button runs that request again on a
 * new thread. The static createView factories inflate a layout, set payParam and then call
 * onCreate, so a subclass can read payParam during its setup.
 */
package com.norretro.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norretro.pay.SdkPayViewManager;
import com.norretro.viewinterface.BaseOnClickListener;
import com.norretro.viewinterface.BasePayView;
import com.norretro.viewinterface.BaseSdkView;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.define.PaymentParam;
import com.bralaro.util.AppUtil;
import com.bralaro.util.ResourceUtil;

import java.util.Hashtable;

public class BasePayRelativeLayout extends RelativeLayout implements
		BasePayView, HttpRequest.HttpEventListener {

	/**
	 * Inflated by the first showDataLoadFailView call and reused afterwards, so it stays null
	 * until a failure has been shown.
	 */
	View dataLoadFailView;
	/**
	 * Set by createView before onCreate; when it is null, getBaseRequestParams returns an empty
	 * table and isCoinsChargeView returns false.
	 */
	PaymentParam payParam;

	/**
	 * The last request marked for the fail view; retryRequest runs this same object again.
	 */
	private SdkHttpRequest cacheRequest;
	/**
	 * True while a retry thread is running, so repeated taps on retry start at most one rerun at a
	 * time.
	 */
	private boolean retryRequesting;

	public BasePayRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BasePayRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BasePayRelativeLayout(Context context) {
		super(context);
	}

    public void showDataLoadFailView(SdkHttpRequest request) {
		// Stored before the overlay appears so the retry button has a request to run.
		cacheRequest = request;
		showDataLoadFailView();
	}

	public void showDataLoadFailView() {
		// The overlay is inflated only once; later calls just make it visible again.
		if (dataLoadFailView == null) {
			dataLoadFailView = LayoutInflater.from(getContext()).inflate(
					ResourceUtil.getLayoutId("vsgm_tony_pay_data_load_fail_view"),
					null);
			dataLoadFailView.findViewById(ResourceUtil.getId("retry_btn"))
					.setOnClickListener(new BaseOnClickListener() {

						@Override
						public void onBaseClick(View v) {
							retryRequest();
						}
					});
			// Added as the last child and sized to fill the layout, so it covers the step's own
			// content.
			this.addView(dataLoadFailView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		dataLoadFailView.setVisibility(View.VISIBLE);

	}

	public void hideDataLoadFailView() {
		dataLoadFailView.setVisibility(View.GONE);
	}

	/**
	 * Hides the overlay first, then runs the cached request off the main thread; with no cached
	 * request it only hides the overlay.
	 */
	public void retryRequest() {
		hideDataLoadFailView();
		if (cacheRequest != null && !retryRequesting) {
			retryRequesting = true;
			new Thread() {
				public void run() {
					cacheRequest.run();
					// Cleared only after run returns, so a tap during the retry is ignored.
					retryRequesting = false;
				};
			}.start();
		}
	}

	/**
	 * Builds the parameters shared by the pay requests; the amount becomes a string by
	 * concatenation, so 6 is sent as "6".
	 */
	Hashtable<String, String> getBaseRequestParams() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (payParam != null) {
			params.put("account", payParam.getAccount());
			params.put("amount", "" + payParam.getAmount());
			params.put("currency", payParam.getCurrency());
			params.put("role", payParam.getRoleId());
			params.put("roleName", payParam.getRoleName());
			params.put("server", payParam.getServerId());
			params.put("serverName", payParam.getServerName());
			params.put("releasePlatform", AppUtil.getReleasePlatform());
		}

		return params;
	}

	@Override
	public boolean doViewGoBack() {
		boolean result = false;
		// With a single child nothing is stacked on top, so back is not handled here; otherwise
		// the topmost child decides, if it is a BaseSdkView.
		if (getChildCount() > 1) {
			View view = getChildAt(getChildCount() - 1);
			if(view instanceof BaseSdkView){
			    result = ((BaseSdkView)view).doViewGoBack();
			}
		}

		return result;
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onReturn() {

	}

	@Override
	public void onDestroy() {
	}

	public int dip2px(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5, not 4.
		return (int) (dpValue * scale + 0.5f);
	}

	protected void startView(View newView) {
		SdkPayViewManager.doAddView(newView);
	}

	@Override
	public CharSequence getViewTitle() {
		return "";
	}

	@Override
	public boolean interceptOnBackEvent() {
		return false;
	}

	@Override
	public boolean isShowBackBtn() {
		return true;
	}

	protected void doBackPressed() {
		SdkPayViewManager.doBackPressed();
	}

	protected void showLoadingView() {
		SdkPayViewManager.showLoadingView();
	}

	protected void hideLoadingView() {
		SdkPayViewManager.hideLoadingView();
	}

	/**
	 * Looks the id up by name through ResourceUtil, then uses the normal id lookup.
	 */
	public View findViewById(String idStr) {
		return findViewById(findId(idStr));
	}

	protected static int findLayoutId(String layoutName) {
		return ResourceUtil.getLayoutId(layoutName);
	}

	protected static int findId(String idName) {
		return ResourceUtil.getId(idName);
	}

	protected String findString(String stringName) {
		String str = "";
		// If the lookup throws, the stack trace is printed and the empty string is returned.
		try {
			str = this.getResources().getString(
					ResourceUtil.getStringId(stringName));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	protected static int findStringId(String stringName) {
		return ResourceUtil.getStringId(stringName);
	}

	protected static int findDrawableId(String drawableName) {
		return ResourceUtil.getDrawableId(drawableName);
	}

	protected void requestApi(final HttpRequest request) {
		// A null request is ignored; the listener is set just before asyncStart so the callbacks
		// reach this view.
		if (request != null) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					request.setHttpEventListener(BasePayRelativeLayout.this);
					request.asyncStart();
				}
			}, 200);
		}
	}

	/**
	 * 允许自动提示网络数据加载失败
	 * 
	 * @param request
	 */
	protected void requestApiWithFailView(SdkHttpRequest request) {
		// Flags the request so requestDidFailed shows the overlay, and caches it for retry before
		// sending.
		request.setShowLoadFail(true);
		cacheRequest = request;
		requestApi(request);
	}

	protected void dialogDismiss() {
		SdkPayViewManager.dialogDismiss();
	}

	@Override
	public void requestDidSuccess(HttpRequest httpRequest, String result) {
		SdkPayViewManager.hideLoadingView();
	}

	@Override
	public void requestDidStart(HttpRequest httpRequest) {
		SdkPayViewManager.showLoadingView();
	}

	@Override
	public void requestDidFailed(HttpRequest httpRequest) {
		SdkPayViewManager.hideLoadingView();
		// Only an SdkHttpRequest flagged with setShowLoadFail gets the overlay; other failures
		// just end the loading view.
		if (httpRequest instanceof SdkHttpRequest) {
			if (((SdkHttpRequest) httpRequest).isShowLoadFail()) {
				showDataLoadFailView();
			}
		}
	}

	static BasePayRelativeLayout createView(Context ctx, String layoutId) {
		BasePayRelativeLayout view = null;
		// Returns null when ctx is null; the layout's root must be a BasePayRelativeLayout, or the
		// cast throws ClassCastException.
		if (ctx != null) {
			view = (BasePayRelativeLayout) LayoutInflater.from(ctx).inflate(
					findLayoutId(layoutId), null);
			view.onCreate();
		}

		return view;
	}

	static BasePayRelativeLayout createView(Context ctx, String layoutId,
			PaymentParam param) {
		BasePayRelativeLayout view = null;
		if (ctx != null) {
			view = (BasePayRelativeLayout) LayoutInflater.from(ctx).inflate(
					findLayoutId(layoutId), null);
			// Set before onCreate so the subclass setup can use it.
			view.payParam = param;
			view.onCreate();
		}

		return view;
	}

	void showCustomToast(String msg, int backgroundColor) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public LayoutParams getSdkViewLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	public Animation getStartAnimation(Animation.AnimationListener listener) {
		// Slides up over 200 ms from one full height of its own below to its place.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0f);
		translate.setDuration(200);
		if (listener != null) {
			translate.setAnimationListener(listener);
		}
		return translate;
	}

	@Override
	public Animation getEndAnimation(Animation.AnimationListener listener) {
		// The reverse of the start animation: slides down by its own height over 200 ms.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
		translate.setDuration(200);
		if (listener != null) {
			translate.setAnimationListener(listener);
		}
		return translate;
	}

	@Override
	public Object getClassTag() {
		return getClass().getName();
	}

	@Override
	public boolean isCoinsChargeView() {
		return payParam == null ? false : payParam.isCoinsCharge();
	}

	public void sendPayStatistics(int id, String data) {
		SdkPayViewManager.payViewStatistics(id, data);
	}

}
