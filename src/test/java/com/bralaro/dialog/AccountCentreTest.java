package com.bralaro.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bralaro.account.MobUserManager;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 account centre, J8 inbox, J9 web window, J10 coin help. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

	/**
	 * Taps the floating menu, then its account entry, and returns the dialog shown last.
	 */
	private static Dialog openCentre(ExampleHost host) {
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_account");
		return Player.shownDialog();
	}

	@Test
	public void centreShowsTheUserAndGivesFreeCoinsOnce() throws Exception {
		final ExampleHost host = Player.launchAndLoginAsGuest();
		final StandInServer server = ExampleHost.server();
		final String id = host.game.user.getUserid();
		// Seeding 25 coins lets the free-coin grant be checked as an exact sum.
		server.account(id).coins = 25;

		Dialog centre = openCentre(host);
		assertTrue(centre instanceof SdkNewAccountDialog);
		assertEquals("Guest@" + id, Player.text(centre, "text_account_name"));
		ExampleHost.waitUntil("the free coins", () -> server.account(id).coins == 25 + StandInServer.FREE_COINS);
		Player.tap(centre, "img_new_account_close");

		final Dialog again = openCentre(host);
		ExampleHost.waitUntil("the balance", () -> Player.text(again, "text_account_money").equals("35"));
		// Counting this account's claims shows that two openings of the centre claimed the free
		// coins only once.
		int claims = 0;
		for (StandInServer.Request request : server.requests("/coins/freeGet")) {
			if (request.get("account").equals(id)) claims++;
		}
		assertEquals(1, claims);

		// The rows: upgrade opens the upgrade view, change user logs out.
		Player.tap(again, "layout_new_account_upgrade");
		assertEquals("Upgrade account", Player.text(Player.shownDialog(), "account_title"));
		Player.tap(openCentre(host), "layout_new_account_change");
		assertEquals("didLogout", host.game.events.get(host.game.events.size() - 1));
	}

	@Test
	public void inboxShowsAClosedScrollAdAndUploadsItsReadState() throws Exception {
		final StandInServer server = ExampleHost.server();
		long now = System.currentTimeMillis() / 1000;
		server.scrollAds.clear();
		// The ad runs from six seconds ago to thirty seconds ahead, so it is current when the host
		// launches just after.
		server.scrollAds.add(new JSONObject().put("id", 41).put("status", 1).put("create_time", now - 60)
				.put("started_at", now - 6).put("ended_at", now + 30)
				.put("data", new JSONObject().put("account_type", 0).put("content", "Double gems today").put("title", "Event")
						.put("recharge_max", "0").put("recharge_min", "0").put("open_type", "1")
						.put("open_param", "http://pre.gw.alpha-sdk.example/event").put("frequency", 10).put("online_time", 0)
						.put("grade_max", 100).put("grade_min", 0).put("number", 1)));
		final ExampleHost host = Player.launchAndLoginAsGuest();
		final String id = host.game.user.getUserid();

		// The scroll ad shows; closing it keeps it in the inbox, unread.
		ExampleHost.waitUntil("the scroll ad", () -> host.game.findViewById(com.bralaro.util.ResourceUtil.getId("img_scroll_ad_close")) != null);
		Player.tap(host, "img_scroll_ad_close");
		Dialog centre = openCentre(host);
		View badge = host.game.findViewById(com.bralaro.util.ResourceUtil.getId("float_menu_account_num"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		ListView inbox = (ListView) Player.find(centre, "list_account_message");
		assertEquals(1, inbox.getAdapter().getCount());

		// Its detail opens, the badge clears, and "go" runs its open action.
		View row = inbox.getAdapter().getView(0, null, inbox);
		// A row built from the adapter and passed to performItemClick stands in for a tap on the
		// first inbox message.
		inbox.performItemClick(row, 0, 0);
		ExampleHost.idle();
		assertEquals(View.VISIBLE, Player.find(centre, "layout_new_account_dialog").getVisibility());
		assertEquals("Double gems today", Player.text(centre, "text_dialog_content"));
		assertEquals(View.GONE, badge.getVisibility());
		// Tapping the content brings up an alert dialog; its positive button runs the open action,
		// which starts a view of the ad's open_param address.
		Player.tap(centre, "text_dialog_content");
		Dialog go = Player.shownDialog();
		((android.app.AlertDialog) go).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		ExampleHost.idle();
		assertEquals("http://pre.gw.alpha-sdk.example/event", shadowOf(host.game).getNextStartedActivity().getDataString());

		// The read state reaches the server with the next tap in the centre.
		Player.tap(openCentre(host), "img_new_account_close");
		ExampleHost.waitUntil("the read state", () -> server.account(id).readMessages.toString().contains("\"id\":41"));
	}

	@Test
	public void profileOpensTheWebWindowWithADynamicToken() throws Exception {
		final ExampleHost host = Player.launchAndLoginAsGuest();
		// The profile address comes from the URL list fetched after login, so the tap must wait
		// until that list is loaded.
		ExampleHost.waitUntil("the URLs", () -> !MobUserManager.getInstance().getGwUrl().isEmpty());
		Player.tap(openCentre(host), "layout_new_account_info");
		Intent intent = shadowOf(host.game).getNextStartedActivity();
		assertEquals("Web", intent.getStringExtra("winType"));

		// The window is built from the started intent so the test can see what its web view loads.
		MVMainActivity window = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
		final WebView page = Player.findInstance(window.getWindow().getDecorView(), WebView.class);
		ExampleHost.waitUntil("the page", () -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		// Only the prefix is checked, because the token after it changes from call to call.
		assertTrue(url, url.startsWith("http://pre.gw.alpha-sdk.example/account/profile?user_id=" + host.game.user.getUserid() + "&token="));
	}

	@Test
	public void coinHelpOpensTheCoinTopUp() throws Exception {
		final ExampleHost host = Player.launchAndLoginAsGuest();
		Player.tap(openCentre(host), "text_account_help");
		final Dialog pay = Player.shownDialog();
		assertTrue(pay instanceof com.norretro.pay.SdkPayDialog);
		ExampleHost.waitUntil("the coin exchange", () -> Player.find(pay, "coins_transaction_layout").getVisibility() == View.VISIBLE);
		ExampleHost.waitUntil("the rate", () -> Player.text(pay, "coins_rate_text").equals("1USD=" + ExampleHost.server().coinsPerUsd + "coins"));
	}
}
