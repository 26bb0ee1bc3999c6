package com.bralaro.sdks.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralaro.account.MobUserManager;
import com.bralaro.account.http.Keys;
import com.bralaro.account.http.SdkHttpRequest;
import com.bralaro.account.po.MobUser;
import com.bralaro.common.Config;
import com.bralaro.common.http.WebAPI;
import com.bralaro.define.DeviceInfo;
import com.bralaro.util.AdDialogUtil;
import com.bralaro.util.FileDataUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.SqlliteUtil;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.push.PushService;
import com.norretro.floatmenu.LevelMsgManager;
import com.norretro.floatmenu.SDKMenuManager;
import com.norretro.pay.SdkPayDataManager;

import java.util.Hashtable;

/**
 * The SDK as a game sees it. The game sets Config (clientId, isTestMode) and calls
 * getInstance().initSDK(activity, listener) once, from its Activity.
 */
public class BralaRoSDK {
	private static BralaRoSDK instance;

	private Activity activity;
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BralaRoSDKListener sdkListener;
	private ExitGameListener exitGameListener;

	public static synchronized BralaRoSDK getInstance() {
		if (instance == null) {
			instance = new BralaRoSDK();
		}
		return instance;
	}

	/**
	 * Starts the SDK over the game's Activity: the device info, the local database, the push
	 * service, the level messages and the float menu.
	 */
	public void initSDK(Activity activity, BralaRoSDKListener listener) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.sdkListener = listener;
		LogUtil.printHTTP("initSDK client " + Config.clientId + " mode " + Config.isTestMode);

		DeviceInfo.getInstance(context);
		SqlliteUtil.initDataBase(context);
		// The push service reads the settings from the file data, as it may run on its own.
		FileDataUtil.saveFileData(context, "client_id", Config.clientId);
		FileDataUtil.saveFileData(context, "is_test_mode", String.valueOf(Config.isTestMode));
		FileDataUtil.saveFileData(context, "is_th_server", String.valueOf(Config.isThServer));
		FileDataUtil.saveFileData(context, "is_show_log", String.valueOf(Config.isShowLog));
		PushService.startPushService(context);
		LevelMsgManager.INSTANCE.init(context);
		SDKMenuManager.getInstance(activity);
	}

	public Activity getActivity() {
		return activity;
	}

	public Context getContext() {
		return context;
	}

	public Handler getHandler() {
		return handler;
	}

	public BralaRoSDKListener getSdkListener() {
		return sdkListener;
	}

	/** Shows the login view; the listener hears didLoginSuccess, or didCancel when it is closed. */
	public void login() {
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_LOGIN, "", null, 0);
	}

	/** A login view logged the user in: the game, the push service and the scroll ads learn it. */
	public void onLoginSuccess(MobUser user) {
		if (sdkListener != null) {
			sdkListener.didLoginSuccess(user);
		}
		PushService.onUserLogin(context, user, user.getLoginType() == MobUserManager.LOGIN_GUEST ? 0 : -1, null);
		MobUserManager.getInstance().requestUrls();
		LevelMsgManager.INSTANCE.updateLevelMsg(context);
		SdkPayDataManager.INSTANCE.refreshCoinsData(user.getUserid());
		AdDialogUtil.getScrollAdData(user, activity);
	}

	/**
	 * The game tells the SDK the server and role it plays and the role's level. They are kept on
	 * the current user and reported, and the level messages for that level show.
	 */
	public void setGameRole(String serverId, String serverName, String roleId, String roleName, int level,
			String profession, long power, long gold) {
		MobUser user = MobUserManager.getInstance().getCurrentUser();
		if (user == null) return;
		user.setServerId(serverId);
		user.setServerName(serverName);
		user.setRoleId(roleId);
		user.setRoleName(roleName);
		user.setProfession(profession == null ? "" : profession);
		user.setPower(power);
		user.setGold(gold);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put(Keys.POST_KEY_USERID, user.getUserid());
		params.put("server", serverId);
		params.put("serverName", serverName);
		params.put("role", roleId);
		params.put("roleName", roleName);
		params.put("level", String.valueOf(level));
		params.put("client_id", Config.clientId);
		SdkHttpRequest.postRequest(Config.getLoginHost(), WebAPI.ROLE_REPORT, params).setFlagKey(Keys.POST_KEY_FLAG).asyncStart();
		LevelMsgManager.INSTANCE.onGameLevel(context, level);
	}

	/** Logs the user out: the push service and the game learn it. */
	public void logout() {
		MobUserManager.getInstance().setCurrentUser(null);
		PushService.onLogout(context);
		if (sdkListener != null) {
			sdkListener.didLogout();
		}
	}

	/**
	 * The game asks to exit: the exit ads show, with a button that confirms the exit
	 * (didExitSuccess), or, with none to show, the game hears didExitSuccessWithoutPopup. With no
	 * signed-in user there are no exit ads.
	 */
	public void exitGame(ExitGameListener listener) {
		if (MobUserManager.getInstance().getCurrentUser() == null) {
			listener.didExitSuccessWithoutPopup();
			return;
		}
		exitGameListener = listener;
		AdDialogUtil.showAdDialog(activity, "2", 3);
	}

	/** The listener of the exit under way, or null; the exit ads' dialog takes it. */
	public ExitGameListener takeExitGameListener() {
		ExitGameListener listener = exitGameListener;
		exitGameListener = null;
		return listener;
	}

	/** Exit with no ads to show: the game is told it may exit at once. */
	public void didExitSuccessWithoutPopup() {
		ExitGameListener listener = takeExitGameListener();
		if (listener != null) {
			listener.didExitSuccessWithoutPopup();
		}
	}
}
