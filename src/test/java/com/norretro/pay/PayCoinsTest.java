package com.norretro.pay;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.norretro.pay.view.OtherPayChannelWebView;
import com.norretro.pay.view.OtherPayProductItemsView;
import com.norretro.pay.view.OtherPayRecommendAmountView;
import com.norretro.pay.view.OtherPayRecommendCampaignView;
import com.norretro.pay.view.OtherPaySelectAmountView;
import com.norretro.pay.view.OtherPaySelectCampaignView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.norretro.pay.PayTest.cellText;
import static com.norretro.pay.PayTest.cells;
import static com.norretro.pay.PayTest.openAmounts;
import static com.norretro.pay.PayTest.page;
import static com.norretro.pay.PayTest.start;
import static com.norretro.pay.PayTest.tapCell;
import static com.norretro.pay.PayTest.waitForPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27–J29: buying coins, the campaign dialog, the pay-result notice and coin bonuses. */
@RunWith(RobolectricTestRunner.class)
public class PayCoinsTest {

	/**
	 * Opens the float menu, then its account dialog, then the help link in that dialog; the dialog
	 * shown after that last tap is returned as the coin purchase dialog.
	 */
	private static Dialog openCoinHelp(ExampleHost host) {
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_account");
		Player.tap(Player.shownDialog(), "text_account_help");
		return Player.shownDialog();
	}

	/**
	 * Waits until the web view has been given a URL and takes the order id as everything after
	 * "order=". It then checks that the server recorded that order as paid through
	 * /transaction/coins.
	 */
	private static void waitForCoinPayPage(final Dialog pay) throws Exception {
		final WebView web = (WebView) Player.find(pay, "pay_webview");
		ExampleHost.waitUntil("the pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String orderId = shadowOf(web).getLastLoadedUrl().replaceAll(".*order=", "");
		assertEquals("/transaction/coins", ExampleHost.server().orders.get(orderId).get("paidBy"));
	}

	@Test
	public void buyingCoinsReachesTheChannelPagesInBothModes() throws Exception {
		// Recommend mode: the hot channels (no Google Play for coins), a channel's amounts, its page.
		final Dialog recommend = openCoinHelp(start(1, 1, 1, 1, 0));
		waitForPage(recommend, OtherPayRecommendCampaignView.class);
		assertEquals(View.VISIBLE, Player.find(recommend, "coins_transaction_layout").getVisibility());
		// The hot list needs one cell; its first is Card, the only channel that start marks as
		// hot.
		AbsListView hot = cells(page(recommend), "campaign_list", 1);
		assertEquals("Card", cellText(hot, 0, "campaign_name"));
		ViewGroup inner = openAmounts(recommend, hot, 0);
		// The amounts page is the last child of the inner stack, and its list must hold at least
		// one amount.
		AbsListView amounts = cells(inner.getChildAt(inner.getChildCount() - 1), "amount_list", 1);
		// Each amount shows its coins with the coin icon.
		android.widget.TextView coins = (android.widget.TextView) amounts.getAdapter().getView(0, null, amounts)
				.findViewById(com.bralaro.util.ResourceUtil.getId("item_name"));
		// The first compound drawable is the left one; a positive width shows that the coin icon
		// was set with bounds next to the amount's name.
		assertTrue(coins.getCompoundDrawables()[0].getBounds().width() > 0);
		tapCell(amounts, 0);
		waitForPage(recommend, OtherPayChannelWebView.class);
		waitForCoinPayPage(recommend);

		// The other mode: the channel grid, a channel's amounts, its page.
		final Dialog other = openCoinHelp(start(2, 1, 1, 1, 0));
		waitForPage(other, OtherPaySelectCampaignView.class);
		// The grid is awaited with at least three cells, and tapping its second cell opens that
		// channel's amounts.
		tapCell(cells(page(other), "pay_campaign_grid", 3), 1);
		waitForPage(other, OtherPaySelectAmountView.class);
		tapCell(cells(page(other), "amount_list", 1), 0);
		waitForPage(other, OtherPayChannelWebView.class);
		waitForCoinPayPage(other);

		// The campaign dialog lists the channel's amounts from the server.
		SdkPayOpenHelper.openPayCampaignDialog(12, 0);
		Dialog campaign = Player.shownDialog();
		waitForPage(campaign, OtherPayRecommendAmountView.class);
		assertEquals("300 Gems", cellText(cells(page(campaign), "amount_list", 1), 0, "item_name"));
		assertEquals("12", ExampleHost.server().requests("/pay/channel").get(0).get("channelId"));
	}

	/**
	 * Builds a pay result for role roleId on server s1, paid through channel 11 (Card) for 300
	 * Gems. recommend names the channel suggested next; the later checks use 0 for a result with
	 * no suggestion.
	 */
	private static JSONObject result(String roleId, int recommend) throws Exception {
		return new JSONObject().put("game_id", 1001).put("role_id", roleId).put("server_id", "s1").put("channel_id", 11)
				.put("channel_name", "Card").put("gold_quantity", "300").put("gold_name", "Gems").put("recommend_channel", recommend)
				.put("recommend_channel_name", "Wallet");
	}

	@Test
	public void payResultNoticeIsForThisRoleAndWaitsForThePayDialog() throws Exception {
		final ExampleHost host = start(1, 1, 1, 1, 0);
		// A result for a role other than the playing r1 shows nothing, so the latest dialog stays
		// the one from before.
		Dialog before = ShadowDialog.getLatestDialog();
		SdkPayResultDialog.showResultDialog(result("another-role", 12));
		assertSame(before, Player.shownDialog());

		// Held back while a pay dialog is open, shown when it closes.
		SdkPayOpenHelper.openPayProductDialog(0);
		Dialog products = Player.shownDialog();
		SdkPayResultDialog.showResultDialog(result("r1", 12));
		// With the product dialog open, the result is held back; closing that dialog brings the
		// notice up.
		assertSame(products, Player.shownDialog());
		Player.tap(products, "btnClose");
		final Dialog notice = Player.shownDialog();
		assertTrue(notice instanceof SdkPayResultDialog);
		// The quantity and gold name are joined without a space, as 300Gems.
		assertTrue(Player.text(notice, "pay_success_text").startsWith("Paid with Card: 300Gems"));
		assertEquals("Next time try Wallet", Player.text(notice, "recommend_text"));

		// The recommended channel opens its campaign dialog (whose amounts the coin test lists).
		Player.tap(notice, "recommend_text");
		Dialog campaign = Player.shownDialog();
		assertTrue(campaign instanceof SdkPayDialog);
		Player.tap(campaign, "btnClose");

		// A notice shown without a recommendation shows the one that a later result brings.
		SdkPayResultDialog.showResultDialog(result("r1", 0));
		Dialog again = Player.shownDialog();
		SdkPayResultDialog.showResultDialog(result("r1", 12));
		// The second result updates the open notice instead of opening a new dialog, and the
		// recommendation becomes visible.
		assertSame(again, Player.shownDialog());
		assertEquals(View.VISIBLE, Player.find(again, "recommend_text").getVisibility());

		// "Pay again" opens the products; "not again today" is kept.
		Player.tap(again, "pay_again_btn");
		Dialog list = Player.shownDialog();
		waitForPage(list, OtherPayProductItemsView.class);
		Player.tap(list, "btnClose");
		// Without "not again today", a new result shows a notice again.
		SdkPayResultDialog.showResultDialog(result("r1", 12));
		Dialog last = Player.shownDialog();
		Player.tap(last, "no_again_text");
		Player.tap(last, "cancel_btn");
		// Once "not again today" is ticked and the notice cancelled, a further result shows
		// nothing, so the latest dialog is still the cancelled one.
		SdkPayResultDialog.showResultDialog(result("r1", 12));
		assertSame(last, Player.shownDialog());
	}

	@Test
	public void coinBonusesShowOnTheirChannelAndAmount() throws Exception {
		final StandInServer server = ExampleHost.server();
		long now = System.currentTimeMillis() / 1000;
		// A top-up rate of 0.2 for channel 12 (Wallet), active now and for amounts from 0 to 100.
		server.topupRates.put(new JSONObject().put("start", now - 60).put("expired", now + 3600).put("rate", "0.2")
				.put("amount_min", "0").put("amount_max", "100").put("channel_id", "12"));
		try {
			final Dialog pay = openCoinHelp(start(2, 1, 1, 1, 0));
			waitForPage(pay, OtherPaySelectCampaignView.class);
			AbsListView grid = cells(page(pay), "pay_campaign_grid", 3);
			// The grid is read again inside the wait so that each check sees the current cells.
			// The rate of 0.2 shows as +20% on Wallet, cell 1, while Card, cell 0, stays blank.
			ExampleHost.waitUntil("the bonus", () -> "+20%".equals(cellText(cells(page(pay), "pay_campaign_grid", 3), 1, "campaign_rate_text")));
			assertEquals("", cellText(grid, 0, "campaign_rate_text"));
			tapCell(grid, 1);
			waitForPage(pay, OtherPaySelectAmountView.class);
			// The 300 Gems amount is worth 499 coins: 499 × 0.2 = 99.8, shown as +99, so the
			// fraction is dropped.
			assertEquals("+99", cellText(cells(page(pay), "amount_list", 1), 0, "item_extra"));
		} finally {
			// Entry 0 is the rate added above; removing it keeps later tests free of the bonus.
			server.topupRates.remove(0);
		}
	}
}
