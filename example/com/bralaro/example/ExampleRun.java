package com.bralaro.example;

import com.bralaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the stand-in server and the example game, which starts the
 * SDK, and prints what the SDK did and shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ExampleHost host = ExampleHost.launch();
		host.runStartedServices();
		final StandInServer server = ExampleHost.server();
		ExampleHost.waitUntil("the push connection", () -> server.connectedClients() > 0);
		ExampleHost.waitUntil("the level messages", () -> !server.requests("/splash/level").isEmpty());

		System.out.println("== What the SDK asked the stand-in server:");
		for (StandInServer.Request request : server.requests()) {
			System.out.println("  " + request.host + request.path + " " + request.params);
		}
		System.out.println("== Push frames the SDK sent: " + server.frames().size()
				+ ", clients connected: " + server.connectedClients());
		System.out.println("== What the game was told: " + host.game.events);
		System.out.println("== What the SDK shows over the game:");
		ExampleScreen.print(host.game.getWindow().getDecorView(), "  ");
	}
}
