package com.ixrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralaro.util.LogUtil;

import org.json.JSONObject;

/**
 * Gets every frame that PushService receives ("isMsg", action "i", data "d") and passes it to
 * PushMessageManager.
 */
public class CommonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra("isMsg", false)) return;
		int actionId = intent.getIntExtra("i", 0);
		String data = intent.getStringExtra("d");
		try {
			PushMessageManager.INSTANCE.onMessagePush(actionId,
					data == null || data.length() == 0 ? new JSONObject() : new JSONObject(data));
		} catch (Exception e) {
			LogUtil.printPush("frame " + actionId + " not handled: " + e);
		}
	}
}
