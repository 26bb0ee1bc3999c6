package com.bralaro.example;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bralaro.standin.StandInServer;
import com.ixrodex.sdk.push.PushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the example game under Robolectric, against the stand-in server: it starts the server
 * once, launches the game, and plays Android's part for the services that the SDK starts.
 */
public class ExampleHost {
	private static StandInServer server;

	public final ExampleGameActivity game;
	private ServiceController<PushService> pushService;

	private ExampleHost(ExampleGameActivity game) {
		this.game = game;
	}

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = new StandInServer(80);
			server.start();
		}
		return server;
	}

	/** Starts the stand-in server if needed, then the game, which starts the SDK, on a new device. */
	public static ExampleHost launch() throws Exception {
		server();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-" + System.nanoTime());
		ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		ExampleHost host = new ExampleHost(game);
		idle();
		return host;
	}

	/** Android's part: runs the services that were started since the last call. */
	public void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!PushService.class.getName().equals(intent.getComponent().getClassName())) continue;
			if (pushService == null) {
				pushService = Robolectric.buildService(PushService.class, intent).create();
			}
			pushService.withIntent(intent).startCommand(0, 1);
		}
		idle();
	}

	/** Android's part: destroys the push service, as when the game's process is ended. */
	public void destroyServices() {
		if (pushService != null) pushService.destroy();
		idle();
	}

	/** Runs what the main thread has queued. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread and the network work until the condition holds, ten seconds at most; the
	 * main thread's clock moves on with the wait, so what it posted with a delay runs too.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting: " + what);
			Thread.sleep(20);
		}
	}
}
