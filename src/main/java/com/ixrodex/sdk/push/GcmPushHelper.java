package com.ixrodex.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.iid.InstanceID;
import com.bralaro.util.LogUtil;

import org.json.JSONObject;

/**
 * The device's push token, and the notifications for the pushes (20002) that the server sends.
 * A tapped notification comes back to PushService, which sends the receipt and opens the target.
 */
public class GcmPushHelper {
	private static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
	private static GcmPushHelper instance;

	private Context context;

	public static synchronized GcmPushHelper getInstance() {
		if (instance == null) {
			instance = new GcmPushHelper();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** "" until a context is set. */
	public String getGcmToken() {
		if (context == null) return "";
		return InstanceID.getInstance(context).getToken(SENDER_ID, "GCM");
	}

	/** Tells the push server the token (type 1 registration, 2 refresh). */
	public void sendPushMessage(int type) {
		if (context == null) return;
		try {
			JSONObject data = new JSONObject();
			data.put("type", type);
			data.put("token", getGcmToken());
			PushService.sendSocketData(context, 10001, data);
		} catch (Exception e) {
			LogUtil.printPush("push token not sent: " + e);
		}
	}

	/**
	 * Shows a push as a notification. Type 1 opens data as a URL; any other opens the game. A
	 * message id shown before is shown again only when allowRepeat is set.
	 */
	public void handlePushData(int msgId, String title, String message, int type, String data, boolean allowRepeat,
			String taskId) {
		if (context == null) return;
		SharedPreferences shown = context.getSharedPreferences("vsgm_push_shown", Context.MODE_PRIVATE);
		if (!allowRepeat && shown.getBoolean(String.valueOf(msgId), false)) return;
		shown.edit().putBoolean(String.valueOf(msgId), true).commit();

		Intent target;
		if (type == 1 && data != null && data.length() > 0) {
			target = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		} else {
			target = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (target == null) target = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
		}
		Intent click = new Intent(context, PushService.class);
		click.setAction("com.ixrodex.sdk.N.O");
		click.putExtra("i", target);
		click.putExtra("t", taskId);
		click.putExtra("mi", msgId);
		PendingIntent pending = PendingIntent.getService(context, msgId, click, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
						: android.R.drawable.stat_notify_chat)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(msgId, notification);
	}
}
