/*
 * Runs one purchase in two steps. BillingStandIn.purchase buys the sku of the PaymentParam, and
 * its listener passes the purchase token to validate, which posts the payment values and the token
 * to the pay host. The player sees only a toast: success when the host answers status 1, and "not
 * paid" for a null token, a failed request, an unreadable reply or any other status. The
 * one-argument paymentGpIab uses the Activity kept by BralaRoSDK, so initSDK must have run first.
 */
package com.bralaro.payment;

import android.app.Activity;
import android.widget.Toast;

import com.android.billing.BillingStandIn;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.PaymentParam;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResourceUtil;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Google Play purchases: the product is bought from Google Play, then the purchase is checked
 * with the pay host (WebAPI.PAY_VALIDATE), which credits the game role.
 */
public class BralaRoIAB {
	private static BralaRoIAB instance;

	/**
	 * Created lazily; synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized BralaRoIAB getInstance() {
		if (instance == null) {
			instance = new BralaRoIAB();
		}
		return instance;
	}

	public void paymentGpIab(PaymentParam param) {
		paymentGpIab(BralaRoSDK.getInstance().getActivity(), param);
	}

	public void paymentGpIab(final Activity activity, final PaymentParam param) {
		BillingStandIn.purchase(activity, param.getSku(), new BillingStandIn.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String sku, String purchaseToken) {
				// A null token counts as no purchase, and nothing is sent to the pay host.
				if (purchaseToken == null) {
					Toast.makeText(activity, ResourceUtil.getStringId("vsgm_tony_pay_not_paid"), Toast.LENGTH_SHORT).show();
					return;
				}
				validate(activity, param, purchaseToken);
			}
		});
	}

	private void validate(final Activity activity, PaymentParam param, String purchaseToken) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", param.getAccount());
		params.put("server", param.getServerId());
		params.put("role", param.getRoleId());
		params.put("sku", param.getSku());
		// The float is sent as text, e.g. 4.99f gives "4.99" and 5f gives "5.0".
		params.put("amount", String.valueOf(param.getAmount()));
		params.put("currency", param.getCurrency());
		// A Hashtable rejects null values, so a null extra is sent as an empty string; the other
		// values put here must not be null.
		params.put("extra", param.getExtra() == null ? "" : param.getExtra());
		params.put("purchase_token", purchaseToken);
		SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayHost(), WebAPI.PAY_VALIDATE, params);
		request.setFlagKey("signature");
		request.setHttpEventListener(new HttpRequest.HttpEventListener() {
			@Override
			public void requestDidStart(HttpRequest request) {
			}

			@Override
			public void requestDidSuccess(HttpRequest request, String result) {
				boolean paid = false;
				try {
					// A reply that does not parse leaves paid false, so the player sees "not
					// paid".
					paid = new JSONObject(result).optInt("status") == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(activity, ResourceUtil.getStringId(paid ? "vsgm_tony_pay_success" : "vsgm_tony_pay_not_paid"),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void requestDidFailed(HttpRequest request) {
				Toast.makeText(activity, ResourceUtil.getStringId("vsgm_tony_pay_not_paid"), Toast.LENGTH_SHORT).show();
			}
		});
		request.asyncStart();
	}
}
