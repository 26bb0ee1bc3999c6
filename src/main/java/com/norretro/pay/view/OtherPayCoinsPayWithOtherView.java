/*
 * Shows coin payment next to a button for other payment methods. The caller passes in a product,
 * which must be non-null. createView inflates the layout, sets payParam and payProduct, then calls
 * onCreate, which draws the payment info, coin price and any bonus and wires three buttons. Coin
 * payment works as a chain: the confirm dialog checks the cached balance, requestOrder gets an
 * order id, requestDidSuccess passes it to coinsPay, and the payout answer either stores the new
 * balance and closes the dialog or sends the user to the charge view. onReturn reloads the
 * balance.
 */
package com.norretro.pay.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.PaymentParam;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * V币支付和其他支付方法同时显示
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class OtherPayCoinsPayWithOtherView extends BasePayRelativeLayout {
	/**
	 * onCreate reads its fields with no null check, so it must be set before onCreate runs.
	 */
	private PayEntity.PayProduct payProduct;
	/**
	 * Balance from coinFundsInit, which the confirm callback compares with the coin price.
	 */
	private int coins;

	public OtherPayCoinsPayWithOtherView(Context context) {
		super(context);
	}

	public OtherPayCoinsPayWithOtherView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OtherPayCoinsPayWithOtherView(Context context, AttributeSet attrs,
										 int defStyle) {
		super(context, attrs, defStyle);
	}

	public String getViewTitle() {
		return findString("paytype_select_msg");
	}

	/**
	 * Called from onCreate and onReturn, so the cached coins and the shown count stay in step.
	 */
	private void coinFundsInit() {
		TextView coinsCount = (TextView) findViewById("coins_count_text");
		coins = SdkPayDataManager.INSTANCE.getCoinFunds();
		coinsCount.setText("" + coins);
	}

	@Override
	public void onCreate() {
		// The product-shown event is skipped when this view was opened during a coins charge.
		if (payParam == null || !payParam.isCoinsCharge()) {
			sendPayStatistics(2, payProduct.product_id);
		}
		coinFundsInit();
		TextView payInfoText = (TextView) findViewById("pay_info_text");
		TextView payAmountText = (TextView) findViewById("pay_amount_text");
		TextView getCoins = (TextView) findViewById("get_coins_btn");
		getCoins.setText(Html.fromHtml("<u>" + findString("vsgm_pay_get_v_coins") + "</u>"));
		getCoins.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				sendPayStatistics(3, null);
				turnToCoinsChargeView(true);
			}
		});

		payAmountText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		if (payParam != null) {
			payInfoText.setText(payParam.getProductDescription());
			// Amount and currency are joined with no space, so "0.99" and "USD" show as "0.99USD".
			payAmountText.setText(payParam.getAmount() + payParam.getCurrency());
		}

		TextView amountText = (TextView) findViewById("amount_product_text");
		String coinsAmount = payProduct.coins_quantity;
		String amountPrice = coinsAmount + findString("vsgm_v_coins") + "(" + payProduct.amount + payProduct.currency_code + ")";
		SpannableString amountSpan = new SpannableString(amountPrice);
		// The colour span ends just before the first "(", so only the coin count and label are
		// tinted.
		int position = amountPrice.indexOf("(");
		ForegroundColorSpan currencySpan = new ForegroundColorSpan(Color.parseColor("#d78406"));
		amountSpan.setSpan(currencySpan, 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		amountText.setText(amountSpan);

		TextView extraText = (TextView) findViewById("extra_text");
		TextView coinsPayBtn = (TextView) findViewById("coins_pay_btn");
		TextView coinsPayBtnRate = (TextView) findViewById("coins_pay_btn_rate");
		int count = Integer.parseInt(payProduct.quantity);
		float amount = Float.parseFloat(payProduct.amount);
		// The bonus is quantity times the rate for this price, cut to an int. A fraction under one
		// gives 0, which hides the badge.
		int rateCoins = (int) (count * SdkPayDataManager.INSTANCE.getCoinsAddRate(amount));
		if (rateCoins > 0) {
			String extraStr = getResources().getString(findStringId("vsgm_pay_v_coins_pay_extra"),
					rateCoins + payProduct.gold_name);
			extraText.setText(extraStr);
			String coinsPayText = findString("vsgm_pay_with_v_coins");
			StringBuilder coinsPayBuffer = new StringBuilder(coinsPayText);
			coinsPayBuffer.append("\n(");
			coinsPayBuffer.append(extraStr);
			coinsPayBuffer.append(")");
			SpannableString coinsSpan = new SpannableString(coinsPayBuffer.toString());
			int length = coinsPayText.length();
			// Size and bold cover only the first line, the button label, not the bonus line below
			// it.
			coinsSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinsSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			coinsPayBtn.setText(coinsSpan);
			coinsPayBtnRate.setVisibility(VISIBLE);
		} else {

			coinsPayBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			coinsPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			// Without a bonus, the extra text is emptied but stays in the layout, and only the
			// rate badge is hidden.
			extraText.setText("");
			coinsPayBtnRate.setVisibility(GONE);
		}

		findViewById("other_pay_btn").setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				// Opens the other payment methods with the same payment data and no charge flag.
				startView(OtherPaySelectCampaignView.createView(getContext(), payParam));
			}
		});

		coinsPayBtn.setOnClickListener(new BaseOnClickListener() {
			@Override
			public void onBaseClick(View v) {
				sendPayStatistics(4, null);
				final int coinsNeeded = Integer.parseInt(payProduct.coins_quantity);
				SdkCoinsPayCommitDialog.showCommitDialog(coinsNeeded, payProduct.quantity + payProduct.gold_name,
						new Runnable() {
							@Override
							public void run() {
								// Uses the cached balance. The server can still answer with code
								// 8101.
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
		});
	}

	@Override
	void showCustomToast(String message, int color) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReturn() {
		coinFundsInit();
	}

	private void turnToCoinsChargeView(boolean isActive) {
		// 1 marks a charge the user chose, and 2 a charge after a shortage.
		PaymentParam paymentParam = payParam.copyParam();
		paymentParam.setCoinsCharge(isActive ? 1 : 2);
		startView(OtherPaySelectCampaignView.createView(getContext(), paymentParam));
	}

	private void coinsPay(final String orderId) {
		// The base parameters plus the order id are posted to the new pay host.
		Hashtable<String, String> params = getBaseRequestParams();
		params.put("orderId", orderId);
		SdkHttpRequest httpRequest = SdkHttpRequest.postRequest(
				Config.getPayNewHost(), "/coins/payout", params)
				.setFlagKey("signature");
		requestApi(httpRequest);
	}

	/**
	 * 请求订单号
	 */
	private void requestOrder() {
		// Nothing is sent when payParam is null. time is Unix seconds.
		if (payParam != null) {
			Hashtable<String, String> param = new Hashtable<String, String>();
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
			if (WebAPI.GET_ORDER_ID.equals(function)) {
				int code = json.optInt("code");
				// The loading view stays up because coinsPay follows. On any other code, it is
				// hidden and the server's data text is shown.
				if (1 == code) {
					String orderId = json.optString("orderId");
					coinsPay(orderId);
				} else {
					hideLoadingView();
					Toast.makeText(getContext(),
							json.optString("data"), Toast.LENGTH_SHORT).show();
				}
			} else {
				hideLoadingView();
				// A missing status counts as 0, which means failure.
				int status = json.optInt("status", 0);
				if (status == 1) {
					sendPayStatistics(403, null);
					JSONObject data = json.optJSONObject("data");
					String account = data.optString("account");
					int funds = data.optInt("funds");
					// Stores the server's balance for that account before the dialog closes.
					SdkPayDataManager.INSTANCE.setUserCoins(account, funds);
					showCustomToast(findString("vsgm_pay_v_coins_pay_success"), Color.GREEN);
					dialogDismiss();
				} else {
					int code = json.optInt("code");
					// 8101 takes the same path as the local shortage check.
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
	 * Returns null for a null context, and the campaign view when coins are closed. Otherwise the
	 * fields are set before onCreate, which reads them.
	 */
	public static BasePayRelativeLayout createView(Context context, PayEntity.PayProduct payProduct, PaymentParam payParam) {
		BasePayRelativeLayout view = null;
		if (context != null) {
			if (MobUserManager.getInstance().isOpenCoins()) {
				view = (OtherPayCoinsPayWithOtherView) LayoutInflater.from(context)
						.inflate(findLayoutId("vsgm_tony_pay_view_coins_pay_with_other"), null);
				view.payParam = payParam;
				((OtherPayCoinsPayWithOtherView) view).payProduct = payProduct;
				view.onCreate();
			} else {
				view = OtherPaySelectCampaignView.createView(context, payParam);
			}
		}
		return view;
	}
}
