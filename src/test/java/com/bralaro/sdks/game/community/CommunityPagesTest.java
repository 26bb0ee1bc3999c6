/*
 * Robolectric tests that drive the community window's forum and profile pages and the
 * customer-service window against the StandInServer, then check what the server recorded:
 * requests, uploads and follows. An image upload runs in a fixed order: pageAsksForAnImage invokes
 * the page's JavaScript bridge, image writes a file into the cache directory, and pick answers the
 * system picker with that file. Waits go through ExampleHost.waitUntil, which polls a condition
 * until it holds. The profile test changes two roles on the server and restores them in a finally
 * block, so the change does not outlast the test.
 */
package com.bralaro.sdks.game.community;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.norretro.view.TipsLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static com.bralaro.sdks.game.community.CommunityTest.playerAmongTheRoles;
import static com.bralaro.example.Player.find;
import static com.bralaro.sdks.game.community.CommunityTest.openCommunity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32, J33, J36: the forum page, the profile page and the customer service. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagesTest {

	/**
	 * Splits the text after the first '?' on '&' and URL-decodes each value; with no '?' the index
	 * is -1, so the whole string is parsed. Each pair needs an '=' for parts[1] to exist. A key
	 * that appears twice keeps its last value. Example: "h?a=1&b=x%20y" gives {a=1, b=x y}.
	 */
	static Map<String, String> query(String url) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		// Splitting with a limit of 2 keeps any later '=' inside the value.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
		}
		return query;
	}

	/** An image on the device, as the system picker would hand it on. */
	static File image(Activity window) throws Exception {
		// The file name is fixed, so each call overwrites the same file in the activity's cache
		// directory.
		File file = new File(window.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Nine fixed bytes are enough content for the tests to compare the upload byte for byte.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		return file;
	}

	/** The player picks the image in the system picker. */
	static void pick(Activity window, File image) throws Exception {
		ExampleHost.idle();
		// Robolectric records activities started for a result without running them, so the test
		// takes the recorded picker intent and answers it itself.
		Intent picker = shadowOf(window).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		// Answers with RESULT_OK and a file: URI, which is what the app reads the picked image
		// from.
		shadowOf(window).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// Idling again lets the app handle the result before the caller starts polling.
		ExampleHost.idle();
	}

	/** The page calls its bridge to pick an image. */
	static void pageAsksForAnImage(WebView page) throws Exception {
		// Gets the object the page registered under the name "bralaRoServices" and calls its
		// pickImage through reflection, as the page's script would. setAccessible is needed
		// because the method may not be public.
		Object bridge = shadowOf(page).getJavascriptInterface("bralaRoServices");
		java.lang.reflect.Method pickImage = bridge.getClass().getDeclaredMethod("pickImage");
		pickImage.setAccessible(true);
		pickImage.invoke(bridge);
	}

	@Test
	public void forumPageLoadsItsSignedUrlAndUploadsAnImage() throws Exception {
		final StandInServer server = ExampleHost.server();
		ExampleHost host = playerAmongTheRoles(server);
		Activity window = openCommunity(host);
		((RadioButton) find(window, "radio_topic")).setChecked(true);
		final WebView page = (WebView) find(window, "web_view");
		// The URL is loaded asynchronously, so the test waits for it before reading it.
		ExampleHost.waitUntil("the forum page", () -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		// The URL must start with the forum host and carry the logged-in user's id as its first
		// parameter.
		assertTrue(url, url.startsWith("http://pre.m.forum.alpha-sdk.example?user_id=" + host.game.user.getUserid()));
		Map<String, String> query = query(url);
		// "Hero" is the role that playerAmongTheRoles has the player play.
		assertEquals("Hero", query.get("role_name"));
		// The forum host takes the signed URL.
		assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());

		pageAsksForAnImage(page);
		File image = image(window);
		pick(window, image);
		// The app reports the upload by loading a javascript: URL that calls onImageUploadFinish
		// with 1 as its first argument.
		ExampleHost.waitUntil("the upload's answer", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onImageUploadFinish(1"));
		// "\\\\/" in Java source is the regex \\/, which matches a backslash followed by a slash,
		// as in the escaped path inside the callback's argument. For example, "...uploads\/42..."
		// yields "42", and served becomes "/files/uploads/42".
		String served = "/files/uploads/" + shadowOf(page).getLastLoadedUrl().replaceAll(".*uploads\\\\/([0-9]+).*", "$1");
		// The bytes the server stored under that path must equal the picked file's bytes.
		assertArrayEquals(java.nio.file.Files.readAllBytes(image.toPath()), server.uploads.get(served));

		// A failed load shows the tips; Refresh loads the page again.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url);
		// The tips layout is searched for from the WebView's grandparent, the container it shares
		// with the page.
		final TipsLayout tips = Player.findInstance((View) page.getParent().getParent(), TipsLayout.class);
		assertTrue(tips.isShown());
		// Robolectric's page-load callbacks run before Refresh is tapped, so the reload finishes
		// and the tips can hide.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		Player.findInstance(tips, Button.class).performClick();
		ExampleHost.waitUntil("the page again", () -> !tips.isShown());
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://pre.m.forum.alpha-sdk.example?user_id="));
	}

	@Test
	public void profileFollowsAnotherRoleAndChangesTheAvatar() throws Exception {
		final StandInServer server = ExampleHost.server();
		final ExampleHost host = playerAmongTheRoles(server);
		// A role key has the form server|user|role; the follow set stores "follower>followed"
		// pairs built from these keys.
		final String me = "s1|" + host.game.user.getUserid() + "|r1";
		// The player tops the battle ranking for this test only.
		server.role(me).power = Integer.MAX_VALUE;
		// Role 0 has no avatar; its profile offers the follow all the same.
		String avatar = server.role("s1|u0|r0").avatar;
		// An empty string stands for a missing avatar on the server's role.
		server.role("s1|u0|r0").avatar = "";
		try {
			// The body runs in a helper so the finally block restores power and avatar whatever it
			// throws.
			followAndChangeTheAvatar(host, server, me);
		} finally {
			server.role(me).power = 0;
			server.role("s1|u0|r0").avatar = avatar;
		}
	}

	/**
	 * Follows Role 0 from its profile in the battle ranking, goes back, then sets the player's own
	 * avatar from a picked and cropped image. It relies on the player's power being
	 * Integer.MAX_VALUE, so the player is row 0 and Role 0, the strongest of the other roles, is
	 * row 1.
	 */
	private static void followAndChangeTheAvatar(final ExampleHost host, final StandInServer server, final String me) throws Exception {
		final Activity window = openCommunity(host);

		// Another role's profile, from the rankings: follow it.
		final android.widget.ListView battle = CommunityTest.listWith(find(window, "rank_pager"), 2, "Hero");
		// Row 1 is Role 0 because the player is row 0.
		CommunityTest.row(battle, 1).performClick();
		// Both the name and a visible follow button must show, since the profile fills in after
		// its request answers.
		ExampleHost.waitUntil("Role 0's profile", () -> Player.text(CommunityTest.topPage(window), "role_name").equals("Role 0")
				&& CommunityTest.topPage(window).findViewById(com.bralaro.util.ResourceUtil.getId("follow_btn")).getVisibility() == android.view.View.VISIBLE);
		Player.all(CommunityTest.topPage(window), "follow_btn").get(0).performClick();
		ExampleHost.waitUntil("the follow", () -> server.follows.contains(me + ">s1|u0|r0"));
		// The back key leaves the profile for the rankings; a second back at the end closes the window.
		window.onBackPressed();
		// After the back key, the topmost child page is the pager again.
		ExampleHost.waitUntil("the rankings", () -> CommunityTest.topPage(window) == find(window, "view_pager"));

		// The player's own profile: a picked, cropped image becomes the avatar.
		((RadioButton) find(window, "radio_interest")).setChecked(true);
		// The test takes the own profile as loaded once /follow/all has been requested more than
		// once.
		ExampleHost.waitUntil("the profile", () -> server.requests("/follow/all").size() > 1);
		final android.widget.ImageView photo = (android.widget.ImageView) find(window, "user_photo");
		photo.performClick();
		pick(window, image(window));
		Intent crop = shadowOf(window).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request names its output file in the "output" extra, and the app reads the
		// cropped image from there.
		File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		// The test writes a 320 by 320 bitmap as PNG to that file itself, since no cropper runs.
		android.graphics.Bitmap.createBitmap(320, 320, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new FileOutputStream(cropped));
		// RESULT_OK with an empty intent tells the app to read the output file.
		shadowOf(window).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The stored photo URL becomes one under /files/uploads/ only after the upload answers.
		// String.valueOf turns a null URL into "null", so the check simply fails while no URL is
		// stored.
		ExampleHost.waitUntil("the avatar", () -> String.valueOf(com.bralaro.define.SPUtil.getUserPhotoUrl(window,
				host.game.user.getUserid(), "r1", "s1")).contains("/files/uploads/"));
		String avatar = com.bralaro.define.SPUtil.getUserPhotoUrl(window, host.game.user.getUserid(), "r1", "s1");
		assertTrue(server.uploads.containsKey(avatar.replaceAll(".*?(/files/)", "$1")));
		assertTrue(photo.getDrawable() != null);
		// Because the player tops the battle ranking, the new avatar must reach row 0's entity.
		ExampleHost.waitUntil("the avatar in the rankings", () -> avatar.equals(
				((com.bralaro.sdks.game.community.entity.RankEntity) battle.getAdapter().getItem(0)).avatar));
		window.onBackPressed();
		// This is the second back press, the one that closes the window.
		assertTrue(window.isFinishing());
	}

	@Test
	public void customerServiceLoadsItsPageUploadsAndClearsTheBadge() throws Exception {
		final StandInServer server = ExampleHost.server();
		final ExampleHost host = Player.launchAndLoginAsGuest();
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_service");
		// The float menu starts the service window as a recorded intent whose winType extra names
		// the window.
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals("Services", intent.getStringExtra("winType"));
		// Robolectric does not launch recorded activities, so the test builds MVMainActivity from
		// the same intent.
		final Activity window = org.robolectric.Robolectric.buildActivity(com.bralaro.sdks.game.MVMainActivity.class, intent)
				.setup().get();
		// Opening the service hides the badge with the unread count on the float menu.
		assertEquals(android.view.View.GONE, host.game.findViewById(com.bralaro.util.ResourceUtil.getId("float_menu_service_num"))
				.getVisibility());

		// The page loads with a dynamic token; the progress closes once it has loaded.
		final WebView web = Player.findInstance(window.getWindow().getDecorView(), WebView.class);
		ExampleHost.waitUntil("the service page", () -> shadowOf(web).getLastLoadedUrl() != null);
		Map<String, String> query = query(shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://pre.cs.alpha-sdk.example/api/login?"));
		assertEquals(host.game.user.getUserid(), query.get("user_id"));
		// The token is generated per load, so the test checks only its length of 32 characters.
		assertEquals(32, query.get("token").length());
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		// The WebView client's onPageFinished is called by hand; the progress dialog must close
		// only after this call.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		ExampleHost.idle();
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		// An image goes up to the service host, and the player can pick another after it.
		for (int upload = 0; upload < 2; upload++) {
			final int before = server.uploads.size();
			pageAsksForAnImage(web);
			pick(window, image(window));
			ExampleHost.waitUntil("the upload", () -> server.uploads.size() == before + 1
					&& shadowOf(web).getLastLoadedUrl().startsWith("javascript:onImageUploadFinish(1"));
		}
	}
}
