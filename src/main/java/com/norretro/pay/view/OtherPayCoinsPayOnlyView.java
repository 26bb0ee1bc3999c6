/*
 * Shows the user's coin balance, account, server and role, plus one product's coin price and any
 * bonus, and lets the user pay for that product with coins. createView looks the product up by the
 * payment amount, sets payProduct and payParam, then calls onCreate. onCreate shows the balance
 * and user lines, wires the two buttons and calls initProduct, which fetches the product list and
 * draws again if no product was found. Payment takes two requests in a fixed order: requestOrder
 * gets an order id, then requestDidSuccess passes it to coinsPay, whose answer updates the stored
 * balance or sends the user to the charge view.
 */
package com.norretro.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norretro.pay.SdkCoinsPayCommitDialog;
import com.norretro.pay.SdkPayDataManager;
import com.norretro.viewinterface.BaseOnClickListener;
import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.PaymentParam;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OtherPayCoinsPayOnlyView extends BasePayRelativeLayout {
	/**
	 * Set by createView from the cached product list. While it is null, the pay button does
	 * nothing and initProduct fetches the list.
	 */
	private PayEntity.PayProduct payProduct;
	/**
	 * Balance cached by coinFundsInit. The confirm callback checks it against the product's coin
	 * price before any request is sent.
	 */
	private int coins;

	public OtherPayCoinsPayOnlyView(Context context) {
		super(context);
	}

	public OtherPayCoinsPayOnlyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPayCoinsPayOnlyView(Context context, AttributeSet attrs,
									int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getViewTitle() {
		return findString("vsgm_pay_with_v_coins");
	}

	/**
	 * Called from onCreate and again from onReturn, so both the shown count and the coins field
	 * pick up a balance changed elsewhere.
	 */
	private void coinFundsInit() {
		TextView coinsCount = (TextView) findViewById("coins_count_text");
		coins = SdkPayDataManager.INSTANCE.getCoinFunds();
		coinsCount.setText("" + coins);
	}

	@Override
	public void onCreate() {
		coinFundsInit();
		TextView accountText = (TextView) findViewById("user_account_text");
		TextView serverText = (TextView) findViewById("role_server_text");
		TextView roleText = (TextView) findViewById("role_name_text");
		MobUser user = MobUserManager.getInstance().getCurrentUser();
		if (user != null) {
			StringBuffer showAccount = new StringBuffer();
			String sightseer = getResources().getString(findStringId("vsgm_tony_common_sightseer"));
			// Type "0" shows the sightseer label, "@" and the user id, such as label@123. Other
			// types show the email if it is non-empty, otherwise the user id.
			if (user.getType().equalsIgnoreCase("0")) {
				showAccount.append(sightseer);
				showAccount.append("@").append(user.getUserid());
			} else {
				if (user.getEmail() != null && user.getEmail().length() > 0) {
					showAccount.append(user.getEmail());
				} else
					showAccount.append(user.getUserid());
			}
			accountText.setText(getResources().getString(findStringId("vsgm_pay_my_account"),
					showAccount.toString()));
			serverText.setText(getResources().getString(findStringId("vsgm_pay_server"),
					user.getServerName()));
			roleText.setText(getResources().getString(findStringId("vsgm_pay_role"),
					user.getRoleName()));
		}

		TextView getCoins = (TextView) findViewById("get_coins_btn");
		getCoins.setText(Html.fromHtml("<u>" + findString("vsgm_pay_get_v_coins") + "</u>"));
		getCoins.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				sendPayStatistics(3, null);
				// true marks a charge the user chose. false is used where the balance was found
				// too low.
				turnToCoinsChargeView(true);
			}
		});

		TextView coinsPayBtn = (TextView) findViewById("coins_pay_btn");
		coinsPayBtn.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				sendPayStatistics(4, null);
				if (payProduct != null) {
					final int coinsNeeded = Integer.parseInt(payProduct.coins_quantity);
					SdkCoinsPayCommitDialog.showCommitDialog(coinsNeeded, payProduct.quantity + payProduct.gold_name,
							new Runnable() {
								@Override
								public void run() {
									// Compares against the cached balance only. The server can
									// still refuse with code 8101, which requestDidSuccess handles
									// the same way.
									if (coins >= coinsNeeded) {
										requestOrder();
									} else {
										sendPayStatistics(404, null);
										showCustomToast(findString("vsgm_pay_v_coins_lack"), Color.RED);
										turnToCoinsChargeView(false);
									}
								}
							});
				}
			}
		});

		// Runs after both listeners are set, so the get-coins link works while a missing product
		// is still loading.
		initProduct(user);
	}

	private void initProduct(MobUser user) {
		TextView payInfoText = (TextView) findViewById("pay_info_text");
		TextView amountText = (TextView) findViewById("amount_product_text");
		TextView coinsPayBtn = (TextView) findViewById("coins_pay_btn");
		TextView extraTextCoins = (TextView) findViewById("coins_extra_text");

		Configuration configuration = getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Draws an opaque colour that fades to transparent. It runs left to right in portrait
			// and right to left otherwise.
			GradientDrawable extraCoinsBack = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xFF317D0C, 0});
			extraTextCoins.setBackgroundDrawable(extraCoinsBack);
		} else {
			GradientDrawable extraCoinsBack = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xFF317D0C, 0});
			extraTextCoins.setBackgroundDrawable(extraCoinsBack);
		}
		if (payProduct != null) {
			// The product-shown event is skipped when this view was opened as part of a coins
			// charge.
			if (payParam == null || !payParam.isCoinsCharge()) {
				sendPayStatistics(2, payProduct.product_id);
			}
			payInfoText.setText(payProduct.quantity + payProduct.gold_name);

			String coinsAmount = payProduct.coins_quantity;
			String amountPrice = coinsAmount + findString("vsgm_v_coins") + "(" + payProduct.amount + payProduct.currency_code + ")";
			SpannableString amountSpan = new SpannableString(amountPrice);
			// With coins_quantity "60" and a two-character label, the text is "60", the label,
			// then "(amount currency)". pos is 4, so only the coin price is coloured.
			int pos = amountPrice.indexOf("(");
			ForegroundColorSpan currencySpan = new ForegroundColorSpan(Color.parseColor("#d78406"));
			amountSpan.setSpan(currencySpan, 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			amountText.setText(amountSpan);

			TextView extraText = (TextView) findViewById("extra_text");
			int quantityInt = Integer.parseInt(payProduct.quantity);
			float amount = Float.parseFloat(payProduct.amount);
			// The bonus is quantity times the rate for this amount, cut to an int. For example,
			// 100 × 0.1 gives 10, while 100 × 0.005 gives 0 and takes the else branch.
			int rateCoins= (int)(quantityInt * SdkPayDataManager.INSTANCE.getCoinsAddRate(amount));
			if(rateCoins > 0){
				String extraStr = getResources().getString(findStringId("vsgm_pay_v_coins_pay_extra"),
						rateCoins + payProduct.gold_name);
				extraText.setText(extraStr);
				String coinsPayText = findString("vsgm_pay_with_v_coins");
				StringBuilder coinsPayBuffer = new StringBuilder(coinsPayText);
				coinsPayBuffer.append("\n(");
				coinsPayBuffer.append(extraStr);
				coinsPayBuffer.append(")");
				SpannableString coinsSpan = new SpannableString(coinsPayBuffer.toString());
				// Only the first line, the button label, gets 15dp bold. The bracketed bonus line
				// keeps the default style.
				int length = coinsPayText.length();
				coinsSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				coinsSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				coinsPayBtn.setText(coinsSpan);
			}else{
				// With no bonus, the whole label is bold at 15dp, and both bonus views are removed
				// from the layout.
				coinsPayBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				coinsPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f);
				extraText.setText("");
				extraText.setVisibility(View.GONE);
				extraTextCoins.setVisibility(View.GONE);
			}
		} else {
			SdkHttpRequest request = SdkPayDataManager.INSTANCE.refreshProductList(user, new SdkPayDataManager.ProductListCallback() {
				@Override
				public void onProducts(SdkHttpRequest request, List<PayEntity.PayProduct> products) {
					// A non-empty list is searched again by payParam's amount. If no product
					// matches, nothing is drawn, but the loading view is still hidden.
					if (products != null && products.size() > 0) {
						payProduct = SdkPayDataManager.INSTANCE.getProduct(payParam.getAmount());
						// The user argument is only read on the fetch path, so null is fine here
						// because payProduct is now set.
						if (payProduct != null)
							initProduct(null);
					} else
						showDataLoadFailView(request);
					hideLoadingView();
				}
			});
			// The loading view is shown only when a request object comes back, and the callback
			// hides it.
			if (request != null)
				showLoadingView();
		}
	}

	@Override
	void showCustomToast(String message, int color) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReturn() {
		coinFundsInit();
	}

	/**
	 * Opens the charge view with a copy of the payment data flagged 1 or 2.
	 */
	private void turnToCoinsChargeView(boolean isActive) {
		PaymentParam paymentParam = payParam.copyParam();
		paymentParam.setCoinsCharge(isActive ? 1 : 2);
		startView(OtherPaySelectCampaignView.createView(getContext(), paymentParam));
	}

	/**
	 * Second step, which takes the order id from the first answer. Its result is handled in the
	 * else branch of requestDidSuccess.
	 */
	private void coinsPay(final String orderId) {
		Hashtable<String, String> params = getBaseRequestParams();
		params.put("orderId", orderId);
		SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
				Config.getPayNewHost(), "/coins/payout", params)
				.setFlagKey("signature");
		requestApi(httpRequest);
	}

	/**
	 * First step, which asks the pay host for an order id. Nothing is sent when payParam is null.
	 */
	private void requestOrder() {
		if (payParam != null) {
			Hashtable<String, String> param = new Hashtable<String, String>();
			// Unix time in whole seconds.
			String time = "" + (System.currentTimeMillis() / 1000);
			param.put("serverId", payParam.getServerId());
			param.put("account", payParam.getAccount());
			param.put("roleId", payParam.getRoleId());
			param.put("extra", payParam.getExtra());
			param.put("time", time);
			SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
					Config.getPayHost(), WebAPI.GET_ORDER_ID, param);
			requestApi(httpRequest);
		}
	}

	@Override
	public void requestDidSuccess(HttpRequest request, String result) {
		try {
			JSONObject json = new JSONObject(result);
			String function = request.getFunction();
			// Answers are told apart by the function they were sent to: the order-id call, or any
			// other call, which here can only be the payout.
			if (WebAPI.GET_ORDER_ID.equals(function)) {
				int code = json.optInt("code");
				if (1 == code) {
					String orderId = json.optString("orderId");
					// The loading view stays up because the payout request follows.
					coinsPay(orderId);
				} else {
					hideLoadingView();
					Toast.makeText(getContext(),
							json.optString("data"), Toast.LENGTH_SHORT).show();
				}
			} else {
				hideLoadingView();
				// A missing status reads as 0, so it counts as failure.
				int status = json.optInt("status", 0);
				if (status == 1) {
					sendPayStatistics(403, null);
					JSONObject data = json.optJSONObject("data");
					String account = data.optString("account");
					int funds = data.optInt("funds");
					// Stores the balance returned by the server for that account, so the next
					// coinFundsInit shows it.
					SdkPayDataManager.INSTANCE.setUserCoins(account, funds);
					showCustomToast(findString("vsgm_pay_v_coins_pay_success"), Color.GREEN);
					dialogDismiss();
				} else {
					int code = json.optInt("code");
					// Code 8101 is handled like the local shortage check: it reports event 404,
					// shows the lack message and opens the charge view flagged 2.
					if (code == 8101) {
						sendPayStatistics(404, null);
						showCustomToast(findString("vsgm_pay_v_coins_lack"), Color.RED);
						turnToCoinsChargeView(false);
					} else {
						Toast.makeText(getContext(),
								json.optString("data"), Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (JSONException e) {
			// An answer that is not JSON ends the wait with a message.
			hideLoadingView();
			Toast.makeText(getContext(), findString("vsgm_tony_err_unknown"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when context is null. When coins are not open for the user, it returns the
	 * campaign selection view instead.
	 */
	public static BasePayRelativeLayout createView(Context context, PaymentParam payParam) {
		BasePayRelativeLayout view = null;
		if (context != null) {
			if (MobUserManager.getInstance().isOpenCoins()) {
				PayEntity.PayProduct product = SdkPayDataManager.INSTANCE.getProduct(payParam.getAmount());
				view = (OtherPayCoinsPayOnlyView) LayoutInflater.from(context)
						.inflate(findLayoutId("vsgm_tony_pay_view_coins_pay_only"), null);
				((OtherPayCoinsPayOnlyView) view).payProduct = product;
				view.payParam = payParam;
				view.onCreate();
			} else {
				view = OtherPaySelectCampaignView.createView(context, payParam);
			}
		}
		return view;
	}
}
