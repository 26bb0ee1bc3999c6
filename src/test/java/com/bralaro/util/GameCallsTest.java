package com.bralaro.util;

import com.bralaro.account.po.SplashBo;
import com.bralaro.common.Config;
import com.bralaro.example.ExampleHost;
import com.bralaro.standin.StandInServer;
import com.bralaro.tracker.TrackData;
import com.bralaro.tracker.VsgmTracker;
import com.ixrodex.sdk.PushMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** J37–J39: the calls a game makes directly. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Returns true once any request recorded for /cdn/index carries both the given name and
	 * current value. Trackers and events post to that same path, so both fields are needed to tell
	 * one post from another.
	 */
	private static boolean sent(StandInServer server, String name, String current) {
		for (StandInServer.Request request : server.requests("/cdn/index")) {
			if (request.get("name").equals(name) && request.get("current").equals(current)) return true;
		}
		return false;
	}

	@Test
	public void splashPagesAreStoredWithTheirImagesAndOldOnesTurnedOff() throws Exception {
		ExampleHost host = ExampleHost.launch();
		final StandInServer server = ExampleHost.server();
		// Times are in whole seconds, and the splash runs from now until an hour later (now +
		// 3600), so its window covers the present.
		long now = System.currentTimeMillis() / 1000;
		// Arbitrary bytes served as the image; the test only checks that the file on disk matches
		// them byte for byte.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		// The served path matches the path of the splash's picture_url, so the download fetches
		// these bytes.
		server.servedFiles.put("/files/splash-81.png", image);
		server.splashes.add(new JSONObject().put("id", 81).put("status", 1).put("started_at", now).put("ended_at", now + 3600)
				.put("data", new JSONObject().put("title", "Launch").put("picture_url", "http://pre.api.alpha-sdk.example/files/splash-81.png")));
		// An already stored splash with id 80 and status 1. After the download it must be read
		// back under status 0, which shows that a splash left out of the new list is turned off.
		SplashBo old = new SplashBo();
		old.setId(80);
		old.setStatus(1);
		List<Object> stored = new ArrayList<Object>();
		stored.add(old);

		// The download finishes in the background, so the test polls for the file instead of
		// checking right after the call.
		new DownloadStartPageUtil().downloadStartPage(host.game, stored);
		// The image is expected under download/ in the game's files directory, named like the last
		// segment of its URL.
		final File file = new File(host.game.getFilesDir(), "download/splash-81.png");
		ExampleHost.waitUntil("the image", file::exists);
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		// queryBySingle filters the SplashBo table by one column; the first row with status 1 must
		// be the new splash 81.
		assertEquals(81, ((SplashBo) SqlliteUtil.queryBySingle(host.game, SplashBo.class, "status", "1").get(0)).getId());
		assertEquals(80, ((SplashBo) SqlliteUtil.queryBySingle(host.game, SplashBo.class, "status", "0").get(0)).getId());
	}

	@Test
	public void trackersPostTheProgressTheyAreGiven() throws Exception {
		ExampleHost.launch();
		final StandInServer server = ExampleHost.server();
		// The two GameResTracker classes live in different packages, so both are named in full. As
		// the checks below show, the third argument is posted as size (1000) and the fourth as
		// current (250).
		com.bralaro.common.GameResTracker.sendGameResLoadingData("maps", "1.2", 1000, 250, 50f);
		com.bralaro.tracker.GameResTracker.sendGameResLoadingData("sounds", "3", 800, 400, 20f);
		// An anonymous TrackData sends its own fields through the tracker: makeData supplies name
		// and current, and the host and method aim the post at the login host's /cdn/index, where
		// sent() finds it.
		VsgmTracker.getInstance().event(new TrackData() {
			@Override
			public Hashtable<String, String> makeData() {
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("name", "event");
				data.put("current", "tutorial_done");
				return data;
			}

			@Override
			public String getApiHost() {
				return Config.getLoginHost();
			}

			@Override
			public String getApiMethod() {
				return "/cdn/index";
			}
		});
		// All three posts go out asynchronously, so one wait covers them together.
		ExampleHost.waitUntil("the progress of both trackers and the event", () -> sent(server, "maps", "250")
				&& sent(server, "sounds", "400") && sent(server, "event", "tutorial_done"));
		// Only the maps post is checked for its size field, which must echo the 1000 it was given.
		for (StandInServer.Request request : server.requests("/cdn/index")) {
			if (request.get("name").equals("maps")) assertEquals("1000", request.get("size"));
		}

		// With a second resource on each tracker, a second of loading still counts once.
		com.bralaro.common.GameResTracker.sendGameResLoadingData("music", "1", 1000, 100, 50f);
		// A second resource on the other tracker reports at the same moments, so both trackers
		// time the same span.
		com.bralaro.tracker.GameResTracker.sendGameResLoadingData("voices", "1", 800, 100, 20f);
		// The real 300 ms sleep separates the first two reports.
		Thread.sleep(300);
		com.bralaro.common.GameResTracker.sendGameResLoadingData("music", "1", 1000, 200, 50f);
		com.bralaro.tracker.GameResTracker.sendGameResLoadingData("voices", "1", 800, 200, 20f);
		// Idling the main looper for one second advances Robolectric's clock, so the third report
		// comes one second after the first.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		com.bralaro.common.GameResTracker.sendGameResLoadingData("music", "1", 1000, 300, 50f);
		com.bralaro.tracker.GameResTracker.sendGameResLoadingData("voices", "1", 800, 300, 20f);
		ExampleHost.waitUntil("the progress after a second", () -> sent(server, "music", "300") && sent(server, "voices", "300"));
		// Both music and voices posted current 300, so this loop checks downloadTime on each
		// tracker's post; each must be 1, the one second counted once rather than once per
		// tracker.
		for (StandInServer.Request request : server.requests("/cdn/index")) {
			if (request.get("current").equals("300")) assertEquals("1", request.get("downloadTime"));
		}
	}

	@Test
	public void startedAtLabelsUseTheLargestUnit() throws Exception {
		ExampleHost.launch();
		// Labels are measured against the push manager's server time in seconds, not the device
		// clock, so the expected strings stay exact.
		long now = PushMessageManager.INSTANCE.getServerTime() / 1000;
		// A time 100 seconds in the future still reads as just now.
		assertEquals("just now", DateUtil.getStartedAtStr(now + 100));
		assertEquals("30s ago", DateUtil.getStartedAtStr(now - 30));
		// 150 seconds is 2.5 minutes and is expected as 2min, so a part of a unit is dropped.
		assertEquals("2min ago", DateUtil.getStartedAtStr(now - 150));
		// Three hours and ten seconds gives 3h: the largest whole unit wins and the remainder is
		// not shown.
		assertEquals("3h ago", DateUtil.getStartedAtStr(now - 3 * 3600 - 10));
		assertEquals("5d ago", DateUtil.getStartedAtStr(now - 5 * 86400));
		// 65 days gives 2mo, and 400 days below gives 1y, each rounded down to the largest unit
		// that fits.
		assertEquals("2mo ago", DateUtil.getStartedAtStr(now - 65L * 86400));
		assertEquals("1y ago", DateUtil.getStartedAtStr(now - 400L * 86400));
	}
}
