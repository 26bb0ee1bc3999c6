/*
 * Claims a free-coin reward once per user and reward type. It skips users of type "0" unless
 * messageId is 5. The "getCoin" preferences keep the current user's id and one flag per type
 * already granted. The request posts the user's account, role and server details to
 * /coins/freeGet.
 */
package com.bralaro.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;

import java.util.Hashtable;

/**
 * 赠送上传使用的数据
 */
public class GetCurrencyUtil {
	/**
	 * Static, so the success callback writes to the preferences opened by the latest call.
	 */
	private static SharedPreferences sp;

	public static void getCurrency(Context mContext, final MobUser user,
			int messageId, final String type) {
		if (user.getType().equals("0")
				&& messageId != 5) {
			return;
		}
		sp = mContext.getSharedPreferences("getCoin", Context.MODE_PRIVATE);
		// A missing or different stored id clears the whole file, so a previous user's flags never
		// block a new user. For example, user B after user A can claim every type again.
		if (sp.getString("id", null) == null
				|| !sp.getString("id", null).equals(user.getUserid())) {
			sp.edit().clear().commit();
		} else {
			// The same user with this type already flagged sends no request.
			if (sp.getBoolean(type, false)) {
				return;
			}
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", user.getUserid());
		params.put("client_id", Config.clientId);
		params.put("messageId", String.valueOf(messageId));
		params.put("package", mContext.getPackageName());
		params.put("platform", "android");
		params.put("releasePlatform", AppUtil.getReleasePlatform());
		params.put("role", user.getRoleId());
		params.put("roleName", user.getRoleName());
		params.put("server", user.getServerId());
		params.put("serverName", user.getServerName());

		SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getPayNewHost(),"/coins/freeGet", params);
		request.setFlagKey("signature");
		request.setHttpEventListener(new HttpRequest.HttpEventListener() {
			@Override
			public void requestDidStart(HttpRequest request) {

			}

			@Override
			public void requestDidSuccess(HttpRequest request,
					String result) {
				// Flags are written only on success, so a failed request leaves the type open and
				// the next call tries again.
				sp.edit().putBoolean(type, true).commit();
				sp.edit().putString("id", user.getUserid()).commit();
			}

			@Override
			public void requestDidFailed(HttpRequest request) {

			}
		});
		request.asyncStart();

	}

}
