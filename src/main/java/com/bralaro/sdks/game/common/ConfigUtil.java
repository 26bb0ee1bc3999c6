package com.bralaro.sdks.game.common;

import android.content.Context;

import com.bralaro.account.MobUserManager;
import com.bralaro.define.SPUtil;
import com.bralaro.sdks.game.BralaRoSDK;

import org.json.JSONObject;

/**
 * Reads the switches of the SDK config that the server sends with the user's URLs.
 */
public class ConfigUtil {

	/** 0 shows the view that key names; any other value of the config hides it. */
	public static int getViewVisible(String key) {
		JSONObject config = MobUserManager.getInstance().getConfigJson(BralaRoSDK.getInstance().getContext());
		return config == null ? 0 : config.optInt(key, 0);
	}

	/** Where the player left the scroll ad, {x, y}, or null. */
	public static int[] getScrollAdOrigin() {
		Context context = BralaRoSDK.getInstance().getContext();
		return SPUtil.getScrollAdMenuOrigin(context);
	}
}
