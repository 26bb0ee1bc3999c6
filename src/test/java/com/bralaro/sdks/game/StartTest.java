package com.bralaro.sdks.game;

import android.provider.Settings;

import com.bralaro.example.ExampleHost;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;
import com.ixrodex.sdk.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: the game starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheSdkOverTheGame() throws Exception {
		ExampleHost host = ExampleHost.launch();
		final StandInServer server = ExampleHost.server();

		// The push service was asked to start.
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
				.getComponent().getClassName());
		// The level messages are fetched with this device's headers.
		final String device = Settings.Secure.getString(host.game.getContentResolver(), Settings.Secure.ANDROID_ID);
		ExampleHost.waitUntil("the level messages fetched", () -> {
			for (StandInServer.Request request : server.requests("/splash/level")) {
				if (device.equals(request.headers.get("games-androidid"))) return true;
			}
			return false;
		});
		// The float menu shows over the game.
		assertNotNull(host.game.findViewById(ResourceUtil.getId("float_menu_button")));
	}
}
