package com.bralaro.dialog;

import android.app.Dialog;
import android.widget.CheckBox;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.standin.StandInServer;
import com.ixrodex.open.VsgmOpenManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.bralaro.example.Player.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 and J5: ad popups and the exit. */
@RunWith(RobolectricTestRunner.class)
public class AdPopupTest {

	/**
	 * Builds one popup entry: status 1, both times zero, the given popup_type and title, and an
	 * open_param address ending in the id, so a test can tell which ad was opened.
	 */
	private static JSONObject popup(int id, String popupType, String title) throws Exception {
		return new JSONObject().put("id", id).put("status", 1).put("started_at", 0).put("ended_at", 0).put("popup_type", popupType)
				.put("data", new JSONObject().put("recharge_min", 0).put("recharge_max", 0).put("account_type", 0)
						.put("open_user_state", 3).put("open_type", "1").put("open_param", "http://pre.gw.alpha-sdk.example/" + id)
						.put("title", title));
	}

	/**
	 * Waits for a showing dialog other than the given one, so a popup reopened after an earlier
	 * one is not mistaken for it.
	 */
	private static Dialog waitForDialog(final Dialog before) throws Exception {
		ExampleHost.waitUntil("the ads", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void adPopupOpensItsAdsAndKeepsNotAgainToday() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.popups.clear();
		server.popups.add(popup(71, "1", "Weekend sale"));
		ExampleHost host = Player.launchAndLoginAsGuest();

		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_AD_DIALOG_1, "", null, 0);
		Dialog ads = waitForDialog(ShadowDialog.getLatestDialog());
		assertTrue(ads instanceof SdkGameAdDialog);
		withText(ads.getWindow().getDecorView(), "Weekend sale").performClick();
		assertEquals("http://pre.gw.alpha-sdk.example/71", shadowOf(host.game).getNextStartedActivity().getDataString());

		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_AD_DIALOG_1, "", null, 0);
		ads = waitForDialog(ads);
		((CheckBox) withText(ads.getWindow().getDecorView(), "Don't show again today")).setChecked(true);
		withText(ads.getWindow().getDecorView(), "Close").performClick();

		// Counting popup requests first lets the wait tell when this third call has asked the
		// server.
		final int asked = server.requests("/splash/popup").size();
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_AD_DIALOG_1, "", null, 0);
		ExampleHost.waitUntil("the popups asked", () -> server.requests("/splash/popup").size() > asked);
		// After the answer, a short real sleep and an idle give any popup time to appear; the
		// latest dialog must still be the one already closed.
		Thread.sleep(300);
		ExampleHost.idle();
		assertEquals(ads, ShadowDialog.getLatestDialog());
	}

	@Test
	public void exitShowsTheExitAdsOrLetsTheGameGo() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.popups.clear();
		final ExampleHost host = Player.launchAndLoginAsGuest();
		// With the popup list cleared, backing out reports an exit without a popup.
		host.game.onBackPressed();
		ExampleHost.waitUntil("the exit", () -> host.game.events.contains("didExitSuccessWithoutPopup"));
		// An exit whose popups fail to come still completes.
		server.failOnce.add("/splash/popup");
		host.game.events.clear();
		host.game.onBackPressed();
		ExampleHost.waitUntil("the exit after a failed answer", () -> host.game.events.contains("didExitSuccessWithoutPopup"));

		// With nobody signed in there are no exit ads, and a later ad popup offers no exit.
		final ExampleHost out = Player.launchAndLoginAsGuest();
		BralaRoSDK.getInstance().logout();
		out.game.onBackPressed();
		// This is checked with no wait, so with nobody signed in the exit completes during the
		// back press itself.
		assertEquals("didExitSuccessWithoutPopup", out.game.events.get(out.game.events.size() - 1));
		server.popups.add(popup(73, "1", "Weekend sale"));
		Player.launchAndLoginAsGuest();
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_AD_DIALOG_1, "", null, 0);
		Dialog offer = waitForDialog(ShadowDialog.getLatestDialog());
		// A null from withText means no view in this type 1 popup carries the exit label.
		assertNull(withText(offer.getWindow().getDecorView(), "Exit game"));
		withText(offer.getWindow().getDecorView(), "Close").performClick();

		// Type 2 is the exit popup: once it is in the list, the back press shows it instead of
		// exiting at once.
		server.popups.add(popup(72, "2", "Come back tomorrow"));
		final ExampleHost again = Player.launchAndLoginAsGuest();
		again.game.onBackPressed();
		Dialog ads = waitForDialog(ShadowDialog.getLatestDialog());
		assertTrue(withText(ads.getWindow().getDecorView(), "Come back tomorrow") != null);
		withText(ads.getWindow().getDecorView(), "Exit game").performClick();
		assertEquals("didExitSuccess", again.game.events.get(again.game.events.size() - 1));
		// Choosing exit reports an exit with a popup and finishes the game activity.
		assertTrue(again.game.isFinishing());
	}
}
