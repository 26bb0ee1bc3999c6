package com.bralaro.account;

import android.content.Context;
import android.preference.PreferenceManager;

import com.bralaro.account.http.Keys;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.HttpRequest;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.Encryption;
import com.bralaro.util.LogUtil;
import com.norretro.pay.SdkPayDataManager;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Holds the logged-in user, and the service host, web host and SDK config that the login host
 * gives for that user. The config is kept on the device, DES-encrypted, as "sdk_config_str".
 */
public class MobUserManager {
	public static final String URLS = "/user/getUrls";
	public static final String GUEST_LOGIN = "/user/guestLogin";
	public static final String LOGIN = "/user/login";
	public static final String REGISTER = "/user/register";
	public static final String BIND_EMAIL = "/user/bindEmail";
	public static final String BIND_PHONE = "/user/bindPhone";
	public static final String FORGET_PASSWORD = "/user/forgetPassword";
	public static final String UPGRADE = "/user/upgrade";
	public static final String CHANGE_PASSWORD = "/user/changePassword";
	public static final int LOGIN_GUEST = 0;
	private static final String CONFIG_KEY = "sdk_config_str";
	private static MobUserManager instance;

	private MobUser currentUser;
	private String serviceHost = "";
	private String gwUrl = "";

	public static synchronized MobUserManager getInstance() {
		if (instance == null) {
			instance = new MobUserManager();
		}
		return instance;
	}

	public MobUser getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(MobUser user) {
		this.currentUser = user;
	}

	/** The current user's id, "" when nobody is logged in. */
	public String getCurrentUserId() {
		return currentUser == null ? "" : currentUser.getUserid();
	}

	public String getServiceHost() {
		return serviceHost;
	}

	public String getGwUrl() {
		return gwUrl;
	}

	/** The stored SDK config, or null when none was stored or it can't be read. */
	public JSONObject getConfigJson(Context context) {
		String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(CONFIG_KEY, null);
		if (stored == null || stored.length() == 0) return null;
		try {
			return new JSONObject(Encryption.decryptDES(stored));
		} catch (Exception e) {
			LogUtil.printHTTP("stored config unreadable: " + e);
			return null;
		}
	}

	public boolean isOpenCoins() {
		return Config.isOpenCoins > 0;
	}

	/** Which rank lists the community shows, from the config; 0 when not set. */
	public int getRankType() {
		JSONObject config = getConfigJson(BralaRoSDK.getInstance().getContext());
		return config == null ? 0 : config.optInt("rank_type", 0);
	}

	/** Which topic pages the community shows, from the config; 0 when not set. */
	public int getTopicType() {
		JSONObject config = getConfigJson(BralaRoSDK.getInstance().getContext());
		return config == null ? 0 : config.optInt("topic_type", 0);
	}

	/** What an account request came to: success, the server's message and its data. */
	public interface AccountCallback {
		void onResult(boolean success, String msg, JSONObject data);
	}

	/**
	 * Sends an account request (one of the paths above) to the login host, signed, with the
	 * current user's id and token when there is one. The answer's user becomes the current user;
	 * after a login, register or upgrade the SDK is told that the user logged in.
	 */
	public void accountRequest(final String path, Hashtable<String, String> params, final AccountCallback callback) {
		if (currentUser != null) {
			params.put(Keys.POST_KEY_USERID, currentUser.getUserid());
			params.put(Keys.POST_KEY_TOKEN, currentUser.getToken());
		}
		SdkHttpRequest request = SdkHttpRequest.postRequest(Config.getLoginHost(), path, params).setFlagKey(Keys.POST_KEY_FLAG);
		request.setHttpEventListener(new HttpRequest.HttpEventListener() {
			@Override
			public void requestDidStart(HttpRequest request) {
			}

			@Override
			public void requestDidSuccess(HttpRequest request, String result) {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject data = json.optJSONObject("data");
					if (json.optInt("status") != 1) {
						callback.onResult(false, json.optString("msg"), data);
						return;
					}
					if (data != null && data.has("userid")) {
						MobUser user = toUser(data);
						boolean login = path.equals(GUEST_LOGIN) || path.equals(LOGIN) || path.equals(REGISTER) || path.equals(UPGRADE);
						currentUser = user;
						if (login) BralaRoSDK.getInstance().onLoginSuccess(user);
					}
					callback.onResult(true, json.optString("msg"), data);
				} catch (Exception e) {
					callback.onResult(false, e.getMessage(), null);
				}
			}

			@Override
			public void requestDidFailed(HttpRequest request) {
				callback.onResult(false, null, null);
			}
		});
		request.asyncStart();
	}

	/** The user the server answered with; the role of the same user stays. */
	private MobUser toUser(JSONObject data) {
		MobUser user = new MobUser();
		if (currentUser != null && currentUser.getUserid().equals(data.optString("userid"))) {
			user.setRoleId(currentUser.getRoleId());
			user.setRoleName(currentUser.getRoleName());
			user.setServerId(currentUser.getServerId());
			user.setServerName(currentUser.getServerName());
			user.setProfession(currentUser.getProfession());
			user.setLevel(currentUser.getLevel());
			user.setPower(currentUser.getPower());
			user.setGold(currentUser.getGold());
			user.setCoinFunds(currentUser.getCoinFunds());
		}
		user.setUserid(data.optString("userid"));
		user.setToken(data.optString("token"));
		user.setType(data.optString("type"));
		user.setEmail(data.optString("email"));
		user.setLoginType(data.optInt("login_type"));
		return user;
	}

	/** Asks the login host for the current user's service host, web host and config. */
	public void requestUrls() {
		if (currentUser == null) return;
		accountRequest(URLS, new Hashtable<String, String>(), new AccountCallback() {
			@Override
			public void onResult(boolean success, String msg, JSONObject data) {
				if (!success || data == null) return;
				serviceHost = data.optString("service_host");
				gwUrl = data.optString("gw_url");
				JSONObject config = data.optJSONObject("config");
				if (config == null) return;
				Config.isOpenCoins = config.optInt("isOpenCoins", Config.isOpenCoins);
				Config.isOpenThirdPartyPayment = config.optInt("isOpenThirdPartyPayment", Config.isOpenThirdPartyPayment);
				Config.payType = config.optInt("payType", Config.payType);
				try {
					PreferenceManager.getDefaultSharedPreferences(BralaRoSDK.getInstance().getContext()).edit()
							.putString(CONFIG_KEY, Encryption.encryptDES(config.toString())).commit();
					// The pay mode is read again from the new config.
					SdkPayDataManager.INSTANCE.setRecommendCharge(0);
				} catch (Exception e) {
					LogUtil.printHTTP("config not kept: " + e);
				}
			}
		});
	}
}
