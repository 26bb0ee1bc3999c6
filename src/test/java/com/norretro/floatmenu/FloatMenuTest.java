package com.norretro.floatmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bralaro.dialog.SdkNewAccountDialog;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the float menu; J16: its Play Games icon. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	/**
	 * Looks a view up by its resource name through ResourceUtil and returns its visibility, so the
	 * checks can refer to views by id name.
	 */
	private static int visibility(ExampleHost host, String id) {
		return host.game.findViewById(ResourceUtil.getId(id)).getVisibility();
	}

	@Test
	public void menuOpensItsEntriesAndHidesWhatTheConfigHides() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.config.put("menu_payment", 1);
		try {
			final ExampleHost host = Player.launchAndLoginAsGuest();
			// The config arrives after login, so the test waits for it before judging what the
			// menu shows.
			ExampleHost.waitUntil("the config", () -> ConfigUtil.getViewVisible("menu_payment") == 1);
			assertEquals(View.GONE, visibility(host, "float_menu_list"));

			Player.tap(host, "float_menu_button");
			assertEquals(View.VISIBLE, visibility(host, "float_menu_list"));
			// With menu_payment at 1 the payment entry is gone while other entries, such as
			// community, stay visible.
			assertEquals(View.GONE, visibility(host, "float_menu_payment"));
			assertEquals(View.VISIBLE, visibility(host, "float_menu_community"));

			// The service window clears the badge of the game's one menu, which stays the game's.
			Player.tap(host, "float_menu_service");
			assertEquals(View.GONE, visibility(host, "float_menu_list"));
			// The service entry closes the list and starts an activity whose winType extra is
			// Services.
			Intent service = shadowOf(host.game).getNextStartedActivity();
			assertEquals("Services", service.getStringExtra("winType"));
			// The service window is built from that intent to check that it has no float button of
			// its own.
			MVMainActivity window = Robolectric.buildActivity(MVMainActivity.class, service).setup().get();
			assertNull(window.findViewById(ResourceUtil.getId("float_menu_button")));
			window.finish();
			// Back in the game, the service badge must be hidden and exactly one float button must
			// remain.
			assertEquals(View.GONE, visibility(host, "float_menu_service_num"));
			assertEquals(1, Player.all(host.game.getWindow().getDecorView(), "float_menu_button").size());
			Player.tap(host, "float_menu_button");
			Player.tap(host, "float_menu_account");
			Dialog centre = Player.shownDialog();
			assertTrue(centre instanceof SdkNewAccountDialog);
			// The account dialog's owner is the game activity, not the service window that was
			// just closed.
			assertSame(host.game, centre.getOwnerActivity());
		} finally {
			server.config.remove("menu_payment");
		}
	}

	@Test
	public void playGamesIconSignsInAndOpensItsScreens() throws Exception {
		ExampleHost host = ExampleHost.launch();
		// Before the icon is tapped the leaderboards entry is hidden. Tapping it hides the login
		// entry and shows leaderboards and achievements, each of which opens an AlertDialog titled
		// with its screen.
		assertEquals(View.GONE, visibility(host, "googleGameLeaderboards"));
		Player.tap(host, "googleGameImage");
		assertEquals(View.GONE, visibility(host, "googleGameLogin"));
		assertEquals(View.VISIBLE, visibility(host, "googleGameLeaderboards"));
		Player.tap(host, "googleGameLeaderboards");
		assertEquals("Leaderboards", shadowOf((AlertDialog) Player.shownDialog()).getTitle());
		Player.tap(host, "googleGameAchievement");
		assertEquals("Achievements", shadowOf((AlertDialog) Player.shownDialog()).getTitle());
	}
}
