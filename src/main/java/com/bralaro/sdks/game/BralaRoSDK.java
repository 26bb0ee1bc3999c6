package com.bralaro.sdks.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bralaro.common.Config;
import com.bralaro.define.DeviceInfo;
import com.bralaro.util.FileDataUtil;
import com.bralaro.util.LogUtil;
import com.bralaro.util.SqlliteUtil;
import com.ixrodex.sdk.push.PushService;
import com.norretro.floatmenu.LevelMsgManager;
import com.norretro.floatmenu.SDKMenuManager;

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
		LevelMsgManager.I.init(context);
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

	public void logout() {
	}

	/** Exit with no ads to show: the game is told it may exit at once. */
	public void didExitSuccessWithoutPopup() {
		if (exitGameListener != null) {
			exitGameListener.didExitSuccessWithoutPopup();
		}
	}
}
