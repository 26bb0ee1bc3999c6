package com.ixrodex.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bralaro.account.po.PopupBo;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;
import com.bralaro.util.SqlliteUtil;
import com.norretro.floatmenu.FloatLocalMsgView;
import com.ixrodex.sdk.PushMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: pushes received (own JVM: its socket outlives the test). */
@RunWith(RobolectricTestRunner.class)
public class PushReceiveTest {

	/**
	 * Looks through every frame the client has sent for one with the given action whose d object
	 * carries the given task_id. optInt gives 0 for a frame without an action, so such a frame
	 * never matches.
	 */
	private static boolean hasFrame(StandInServer server, int action, String taskId) {
		for (JSONObject frame : server.frames()) {
			if (frame.optInt("a") == action && taskId.equals(frame.optJSONObject("d").optString("task_id"))) return true;
		}
		return false;
	}

	@Test
	public void pushesShowNotificationsAndReachTheirListeners() throws Exception {
		final StandInServer server = ExampleHost.server();
		final ExampleHost host = ExampleHost.launch();
		host.runStartedServices();
		ExampleHost.waitUntil("the push connection", () -> server.connectedClients() == 1);
		// The later pushes carry start and end times in seconds, so the test waits until the push
		// manager's server time is within 5000 ms of the device clock.
		ExampleHost.waitUntil("the server time", () -> Math.abs(PushMessageManager.INSTANCE.getServerTime() - System.currentTimeMillis()) < 5000);
		Player.loginAsGuest(host);

		// 20002: a notification; its tap opens the target and sends the receipt 10005. For a player
		// in the game it also waits behind the float menu's message icon.
		server.push(20002, new JSONObject().put("id", 7).put("title", "Gift").put("message", "A gift waits")
				.put("type", 1).put("data", "http://pre.gw.alpha-sdk.example/gift").put("task_id", "t-7").put("user_state", 3));
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are counted on the shadow NotificationManager; exactly one must appear for
		// the push.
		ExampleHost.waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
		// A 20002 frame with task t-7 coming back is the client's acknowledgement of the push
		// itself, separate from the tap receipt 10005.
		ExampleHost.waitUntil("the acknowledgement", () -> hasFrame(server, 20002, "t-7"));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		// Sending the content intent plays the user's tap. Services started by the tap run only
		// when the host runs them, so the receipt is awaited after runStartedServices.
		notification.contentIntent.send();
		host.runStartedServices();
		ExampleHost.waitUntil("the receipt", () -> hasFrame(server, 10005, "t-7"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The tap opens the push's data URL as the started activity's data.
		assertEquals("http://pre.gw.alpha-sdk.example/gift", opened.getDataString());
		ExampleHost.waitUntil("the message icon", () -> Player.findInstance(host.game.getWindow().getDecorView(), FloatLocalMsgView.class) != null);
		// Tapping the float message icon opens the bubble, which must hold the notification's
		// message text.
		Player.findInstance(host.game.getWindow().getDecorView(), FloatLocalMsgView.class).performClick();
		final TextView bubble = (TextView) host.game.findViewById(ResourceUtil.getId("level_msg_text"));
		assertEquals("A gift waits", bubble.getText().toString());

		// 20009: a float message shows in the bubble.
		long seconds = System.currentTimeMillis() / 1000;
		// The float message runs from ten seconds ago to ten minutes ahead, so its window covers
		// the present and it shows straight away.
		server.push(20009, new JSONObject().put("id", 8).put("status", 1).put("started_at", seconds - 10).put("ended_at", seconds + 600)
				.put("data", new JSONObject().put("title", "Arena").put("content", "The arena opens").put("grade_min", 0)
						.put("grade_max", 0).put("open_type", "1").put("open_param", "").put("account_type", 0)));
		ExampleHost.waitUntil("the float message", () -> bubble.getText().toString().equals("The arena opens"));

		// 20008 reaches the scroll ads' listener, which keeps the ad.
		final Context context = RuntimeEnvironment.getApplication();
		// Before the push, popup 31 must not be stored; the wait below passes once the listener
		// has kept it.
		assertTrue(SqlliteUtil.isNotStored(PopupBo.class, context, 31));
		long now = System.currentTimeMillis() / 1000;
		// The ad runs from ten seconds ago until an hour ahead, so the listener receives a current
		// ad.
		server.push(20008, new JSONObject().put("id", 31).put("status", 1).put("create_time", now)
				.put("started_at", now - 10).put("ended_at", now + 3600)
				.put("data", new JSONObject().put("account_type", 0).put("content", "Double coins").put("title", "Event")
						.put("recharge_max", "0").put("recharge_min", "0").put("open_type", "1").put("open_param", "")
						.put("frequency", 600).put("online_time", 0).put("grade_max", 0).put("grade_min", 0).put("number", 1)));
		ExampleHost.waitUntil("the scroll ad kept", () -> !SqlliteUtil.isNotStored(PopupBo.class, context, 31));
	}
}
