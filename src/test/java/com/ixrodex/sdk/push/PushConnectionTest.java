package com.ixrodex.sdk.push;

import android.app.AlarmManager;
import android.content.Context;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.ixrodex.sdk.PushMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J18: the push connection (own JVM: its socket outlives the test). */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {

	private static JSONObject frame(StandInServer server, int action) {
		for (JSONObject frame : server.frames()) {
			if (frame.optInt("a") == action) return frame;
		}
		return null;
	}

	@Test
	public void loginFrameIsAnsweredAndQueuedFramesSurviveAReconnect() throws Exception {
		final StandInServer server = ExampleHost.server();
		final List<Integer> answers = new ArrayList<Integer>();
		PushMessageManager.INSTANCE.setMessageListener(10003, msg -> answers.add(10003));
		PushMessageManager.INSTANCE.setMessageListener(14001, msg -> answers.add(14001));

		final ExampleHost host = ExampleHost.launch();
		host.runStartedServices();
		ExampleHost.waitUntil("the push connection", () -> server.connectedClients() == 1);
		Player.loginAsGuest(host);
		ExampleHost.waitUntil("the guest login frame", () -> frame(server, 10003) != null);
		assertEquals(host.game.user.getUserid(), frame(server, 10003).getJSONObject("d").getString("games-user-id"));
		assertEquals("android", frame(server, 10003).getJSONObject("headers").getString("games-platform"));
		ExampleHost.waitUntil("the answer to the login frame", () -> answers.contains(10003));

		// The server goes away; a frame sent meanwhile reaches it on the new socket.
		server.dropClients();
		Thread.sleep(300);
		ExampleHost.idle();
		PushService.sendSocketData(host.game, 14001, new JSONObject().put("id", 2));
		PushService.sendSocketData(host.game, 14002, new JSONObject().put("id", 3));
		ExampleHost.waitUntil("the frames after the reconnect", () -> frame(server, 14001) != null && frame(server, 14002) != null);
		ExampleHost.waitUntil("its answer", () -> answers.contains(14001));
		// Frames sent together still have ids of their own.
		assertNotEquals(frame(server, 14001).getString("m"), frame(server, 14002).getString("m"));
		// The pings go on on the new socket.
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		// With a fixed reconnect delay asked for, the service reconnects by itself (once the retry
		// that the first drop scheduled has run).
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		server.push(20001, new JSONObject().put("heartbeat", 30000).put("reconnect_min", 500).put("reconnect_max", 500));
		Thread.sleep(300);
		server.dropClients();
		ExampleHost.waitUntil("the reconnect", () -> server.connectedClients() == 1);

		// A destroyed service leaves no connection, ping or reconnect behind.
		host.destroyServices();
		ExampleHost.waitUntil("the connection closed", () -> server.connectedClients() == 0);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		Thread.sleep(1000);
		assertEquals(0, server.connectedClients());
	}
}
