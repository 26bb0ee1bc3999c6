package com.norretro.pay;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.billing.BillingStandIn;
import com.bralaro.account.MobUserManager;
import com.bralaro.define.PaymentParam;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;
import com.norretro.pay.view.OtherPayChannelWebView;
import com.norretro.pay.view.OtherPayCoinsPayOnlyView;
import com.norretro.pay.view.OtherPayRecommendAmountView;
import com.norretro.pay.view.OtherPayRecommendCampaignView;
import com.norretro.pay.view.OtherPaySelectCampaignByCountryView;
import com.norretro.pay.view.OtherPaySelectCampaignView;
import com.norretro.pay.view.OtherPaySelectCountryView;
import com.norretro.view.HeaderGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20–J26: payment. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Every channel uses this icon URL for both icon sizes.
	 */
	private static final String ICON = "http://pre.api.alpha-sdk.example/files/channel.png";

	/**
	 * Builds a channel with no present bonus and one amount: 300 Gems at 4.99 USD, worth 499
	 * coins. hot is 1 for a channel in the hot list.
	 */
	private static JSONObject channel(int id, String name, int hot) throws Exception {
		return new JSONObject().put("channel_id", String.valueOf(id)).put("name", name).put("icon_big", ICON).put("icon_small", ICON)
				.put("present_rate", "0").put("present_start", "0").put("present_expired", "0").put("pay_type", "1").put("is_hot", hot)
				.put("amounts", new JSONArray().put(new JSONObject().put("name", "300 Gems").put("amount", "4.99")
						.put("currency_code", "USD").put("quantity", "300").put("gold_name", "Gems").put("coins_quantity", "499")));
	}

	/**
	 * Starts the game with this pay config (recommend mode 1 or 2, coins, third-party payment, pay
	 * type), logs in with coins at the stand-in and plays the role.
	 */
	static ExampleHost start(int recommend, int coins, int thirdParty, int payType, int funds) throws Exception {
		// Settings are written to the shared server before launch so the login loads them. The map
		// entries are replaced on each call, so each start in one test offers the same channels.
		StandInServer server = ExampleHost.server();
		server.config.put("isRecommendCharge", recommend).put("isOpenCoins", coins).put("isOpenThirdPartyPayment", thirdParty)
				.put("payType", payType);
		server.channels.put("US", new JSONArray().put(channel(11, "Card", 1)).put(channel(12, "Wallet", 0)));
		server.channels.put("TH", new JSONArray().put(channel(21, "Bank TH", 0)));
		server.countryNames.put("US", "United States");
		server.countryNames.put("TH", "Thailand");
		final ExampleHost host = Player.launchAndLoginAsGuest();
		server.account(host.game.user.getUserid()).coins = funds;
		// The config is compared as a string, so the wait ends only when the client holds exactly
		// what the server was given.
		final String config = server.config.toString();
		ExampleHost.waitUntil("the config", () -> MobUserManager.getInstance().getConfigJson(host.game) != null
				&& MobUserManager.getInstance().getConfigJson(host.game).toString().equals(config));
		Player.playRole();
		return host;
	}

	private static Dialog buy(ExampleHost host) {
		// The default product, sku_300 at 4.99, matches the one amount that every channel offers.
		return buy(host, "sku_300", "300 Gems", 4.99f);
	}

	private static Dialog buy(ExampleHost host, String sku, String name, float amount) {
		// The order carries server s1, role r1 and extra x-1, which later appear in the server's
		// order record.
		SdkPayOpenHelper.openPaymentParamDialog(host.game, new PaymentParam("s1", "Server One", host.game.user.getUserid(), "r1",
				"Hero", sku, name, amount, "USD", "x-1"));
		return Player.shownDialog();
	}

	/** The page on top of the pay dialog's page stack. */
	static View page(Dialog pay) {
		// The last child of container_view is the page currently shown.
		ViewGroup stack = (ViewGroup) Player.find(pay, "container_view");
		return stack.getChildAt(stack.getChildCount() - 1);
	}

	static void waitForPage(final Dialog pay, final Class<?> type) throws Exception {
		ExampleHost.waitUntil(type.getSimpleName(), () -> type.isInstance(page(pay)));
	}

	/** The list or grid's cells once it holds at least this many items (a grid's header rows aside). */
	static AbsListView cells(final View page, String id, final int items) throws Exception {
		final AbsListView cells = (AbsListView) page.findViewById(ResourceUtil.getId(id));
		// The adapter may be set late and filled asynchronously, so the wait checks both and
		// counts only the items after the header cells.
		ExampleHost.waitUntil(id, () -> cells.getAdapter() != null && cells.getAdapter().getCount() - headerCells(cells) >= items);
		return cells;
	}

	/**
	 * Counts the leading positions of a HeaderGridView whose item id is negative; other list types
	 * get 0. For example, with two header cells and three channels the adapter count is 5, this
	 * returns 2, and cells sees 3 items.
	 */
	private static int headerCells(AbsListView cells) {
		int header = 0;
		while (cells instanceof HeaderGridView && header < cells.getAdapter().getCount() && cells.getAdapter().getItemId(header) < 0) header++;
		return header;
	}

	static void tapCell(AbsListView cells, int item) {
		// The adapter position is the item index plus the headers. The click is followed by an
		// idle so its work runs before the next check.
		int position = headerCells(cells) + item;
		cells.performItemClick(cells.getAdapter().getView(position, null, cells), position, cells.getAdapter().getItemId(position));
		ExampleHost.idle();
	}

	static String cellText(AbsListView cells, int item, String id) {
		int position = headerCells(cells) + item;
		// The cell view is built from the adapter rather than found on screen, so it works for
		// cells that are not laid out yet.
		View cell = cells.getAdapter().getView(position, null, cells);
		return ((TextView) cell.findViewById(ResourceUtil.getId(id))).getText().toString();
	}

	/** Taps a hot channel of the recommend page; its amounts come up in the page's own stack, which is returned. */
	static ViewGroup openAmounts(Dialog pay, AbsListView hot, int item) throws Exception {
		// Clicking a hot channel's name opens its amounts inside pay_container rather than on the
		// dialog's stack; the wait ends when that container's top child is the amounts view.
		hot.getAdapter().getView(item, null, hot).findViewById(ResourceUtil.getId("campaign_name")).performClick();
		final ViewGroup inner = (ViewGroup) Player.find(pay, "pay_container");
		ExampleHost.waitUntil("the amounts", () -> inner.getChildAt(inner.getChildCount() - 1) instanceof OtherPayRecommendAmountView);
		return inner;
	}

	private static Dialog pickType(Dialog picker, String radio) {
		((RadioGroup) Player.find(picker, "pay_type_group")).check(ResourceUtil.getId(radio));
		Player.tap(picker, "btn_pay_type_next");
		return Player.shownDialog();
	}

	@Test
	public void purchaseOpensThePageItsModeCalls() throws Exception {
		// Recommend mode 1 opens the recommend page, and mode 2 without coins opens the channel
		// grid; mode 2 with coins opens the pay type picker instead.
		final Dialog recommend = buy(start(1, 1, 1, 1, 0));
		waitForPage(recommend, OtherPayRecommendCampaignView.class);

		final Dialog channels = buy(start(2, 0, 1, 3, 0));
		waitForPage(channels, OtherPaySelectCampaignView.class);

		assertTrue(buy(start(2, 1, 1, 1, 0)) instanceof SdkPayTypeSelectDialog);
	}

	@Test
	public void payTypePickerLeadsWhereItsChoicesName() throws Exception {
		final ExampleHost host = start(2, 1, 1, 1, 0);
		final StandInServer server = ExampleHost.server();
		pickType(buy(host), "radio_google");
		assertEquals("The payment was not made", ShadowToast.getTextOfLatestToast());
		BillingStandIn.store = sku -> "token-" + sku;
		try {
			pickType(buy(host), "radio_google");
			ExampleHost.waitUntil("the purchase checked", () -> server.playPurchases.contains("token-sku_300"));
			ExampleHost.waitUntil("the toast", () -> "Paid".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The store is put back to return no token, so later tests start unpaid.
			BillingStandIn.store = sku -> null;
		}

		// Choosing other leads to the channel grid, and choosing coins leads to the coins-only
		// page.
		waitForPage(pickType(buy(host), "radio_other"), OtherPaySelectCampaignView.class);
		waitForPage(pickType(buy(host), "radio_coins"), OtherPayCoinsPayOnlyView.class);
	}

	@Test
	public void recommendPageShowsTheCoinPayAndTheHotChannels() throws Exception {
		StandInServer server = ExampleHost.server();
		long now = System.currentTimeMillis() / 1000;
		// A payout rate of 0.1 for channel 0, active now and for amounts from 0 to 100.
		server.payoutRates.put(new JSONObject().put("start", now - 60).put("expired", now + 3600).put("rate", "0.1")
				.put("amount_min", "0").put("amount_max", "100").put("channel_id", "0"));
		final Dialog pay;
		try {
			ExampleHost host = start(1, 1, 1, 1, 0);
			// Wallet is hot too; the player last used Card 30 days ago and Wallet today.
			server.channels.get("US").getJSONObject(1).put("is_hot", 1);
			// Last-click times are stored in milliseconds per channel as campaign_id_<id>; 30 days
			// is 30 × 86,400,000 ms.
			host.game.getSharedPreferences("pay_campaign_click_2", 0).edit()
					.putLong("campaign_id_11", System.currentTimeMillis() - 30L * 86400000).putLong("campaign_id_12", System.currentTimeMillis())
					.commit();
			// The bonuses loaded with the login: the first pay page shows them.
			ExampleHost.waitUntil("the bonuses", () -> SdkPayDataManager.INSTANCE.getCoinsAddRate(4.99f) > 0);
			pay = buy(host);
			waitForPage(pay, OtherPayRecommendCampaignView.class);
		} finally {
			// The rate is removed in finally, once the page is up; the client has already loaded
			// it, so the page still shows the bonus.
			server.payoutRates.remove(0);
		}
		AbsListView hot = cells(page(pay), "campaign_list", 3);
		assertEquals(View.VISIBLE, Player.find(pay, "coins_pay_layout").getVisibility());
		// The coin bonus of 0.1 on 300 Gems gives the +30Gems shown on the coin pay button below.
		assertEquals("499coins(4.99USD)", Player.text(pay, "amount_product_text"));
		// The coin pay button carries the bonus of paying with coins.
		assertEquals("Pay with coins\n(+30Gems extra)", Player.text(pay, "coins_pay_btn"));
		// The hot channels, the latest used first.
		assertEquals("Wallet", cellText(hot, 0, "campaign_name"));
		// Wallet comes before Card because it was used today and Card 30 days ago. The store
		// channel is last, and the list holds exactly three.
		assertEquals("Card", cellText(hot, 1, "campaign_name"));
		assertEquals("GooglePlay", cellText(hot, 2, "campaign_name"));
		assertEquals(3, hot.getAdapter().getCount());
	}

	@Test
	public void backFromAChannelsAmountsReturnsToTheChannels() throws Exception {
		// No amount of the channel is this price, so it lists its amounts.
		final Dialog pay = buy(start(1, 1, 1, 1, 0), "sku_60", "60 Gems", 0.99f);
		waitForPage(pay, OtherPayRecommendCampaignView.class);
		// Card is the second of the two hot cells; 0.99 matches no channel amount, so tapping it
		// lists its amounts.
		AbsListView hot = cells(page(pay), "campaign_list", 2);
		assertEquals("Card", cellText(hot, 1, "campaign_name"));
		final ViewGroup inner = openAmounts(pay, hot, 1);
		// Back closes only the inner amounts page: the inner stack drops to a single child and the
		// dialog stays up.
		pay.onBackPressed();
		ExampleHost.waitUntil("the channels", () -> inner.getChildCount() == 1);
		assertTrue(pay.isShowing());
		assertTrue(page(pay) instanceof OtherPayRecommendCampaignView);
	}

	@Test
	public void productListFromTheMenuOpensTheCampaignPage() throws Exception {
		ExampleHost host = start(1, 1, 1, 1, 0);
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_payment");
		Dialog pay = Player.shownDialog();
		AbsListView products = cells(page(pay), "product_list", 2);
		// The first product's name starts with 60; the second product is tapped.
		assertTrue(cellText(products, 0, "item_name").startsWith("60"));
		tapCell(products, 1);
		waitForPage(pay, OtherPayRecommendCampaignView.class);
		// The page title shows the chosen product joined as 300Gems.
		ExampleHost.waitUntil("the product", () -> "300Gems".equals(Player.text(pay, "vsgm_tony_title")));

		// Closed while the loaded campaign page goes back, the dialog leaves that page nothing to fail on.
		cells(page(pay), "campaign_list", 2);
		pay.onBackPressed();
		Player.tap(pay, "btnClose");
		// Idles for a second so that anything scheduled by the back step runs after the dialog has
		// closed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(pay.isShowing());
	}

	@Test
	public void otherCountryListsItsChannels() throws Exception {
		Dialog pay = buy(start(2, 0, 1, 3, 0));
		waitForPage(pay, OtherPaySelectCampaignView.class);
		AbsListView grid = cells(page(pay), "pay_campaign_grid", 3);
		assertEquals("Card", cellText(grid, 0, "campaign_name"));
		// The grid's third cell leads to the country list.
		tapCell(grid, 2);
		waitForPage(pay, OtherPaySelectCountryView.class);
		AbsListView countries = cells(page(pay), "country_list", 2);
		// Tapping the first country must list Bank TH, and the channels request must carry country
		// TH.
		tapCell(countries, 0);
		waitForPage(pay, OtherPaySelectCampaignByCountryView.class);
		AbsListView channels = cells(page(pay), "campaign_list", 1);
		assertEquals("Bank TH", cellText(channels, 0, "campaign_name"));
		assertEquals("TH", ExampleHost.server().requests("/pay/channelsByCountry").get(0).get("country"));
		tapCell(channels, 0);
		waitForPage(pay, OtherPayChannelWebView.class);
	}

	@Test
	public void channelPaysThroughAnOrderOnItsWebPage() throws Exception {
		final StandInServer server = ExampleHost.server();
		final Dialog pay = buy(start(2, 0, 1, 3, 0));
		waitForPage(pay, OtherPaySelectCampaignView.class);
		tapCell(cells(page(pay), "pay_campaign_grid", 3), 0);
		waitForPage(pay, OtherPayChannelWebView.class);
		final WebView web = (WebView) Player.find(pay, "pay_webview");
		ExampleHost.waitUntil("the pay page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The order id is the part of the loaded URL after "order=".
		String orderId = shadowOf(web).getLastLoadedUrl().replaceAll(".*order=", "");
		// The page loads (the shadow WebView loads nothing, so the browser's part is played here).
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		ExampleHost.waitUntil("the page shown", () -> Player.find(pay, "progress_view").getVisibility() == View.GONE);
		// The order keeps the purchase's extra x-1, was created through /transaction/create and
		// belongs to channel 11, Card.
		assertEquals("x-1", server.orders.get(orderId).get("extra"));
		assertEquals("/transaction/create", server.orders.get(orderId).get("paidBy"));
		assertEquals("11", server.orders.get(orderId).get("channelId"));

		((OtherPayChannelWebView.WebPayFinishInterface) shadowOf(web).getJavascriptInterface("vsgmWebPayFinish")).finish(true);
		((OtherPayChannelWebView.WebPayCloseInterface) shadowOf(web).getJavascriptInterface("vsgmWebPayClose")).close();
		// Finish reports success through the page's JavaScript bridge, and close then takes the
		// web page off the stack.
		ExampleHost.waitUntil("the pay page closed", () -> !(page(pay) instanceof OtherPayChannelWebView));
	}

	/**
	 * Waits for the coins-only page to show the product, taps pay with coins and confirms in the
	 * dialog that opens.
	 */
	private static void payWithCoins(Dialog pay) throws Exception {
		waitForPage(pay, OtherPayCoinsPayOnlyView.class);
		ExampleHost.waitUntil("the product", () -> Player.text(pay, "amount_product_text").length() > 0);
		Player.tap(pay, "coins_pay_btn");
		Player.tap(Player.shownDialog(), "pay_again_btn");
	}

	@Test
	public void coinPayLowersTheBalanceOrOpensTheTopUp() throws Exception {
		final ExampleHost host = start(2, 1, 0, 1, 600);
		final StandInServer server = ExampleHost.server();
		final String id = host.game.user.getUserid();
		// The player comes back holding 600 coins and pays with them on the session's first pay dialog.
		Player.loginAsGuest(host);
		Player.playRole();
		// After the second login the client's funds must read 600, the value start gave the
		// account.
		ExampleHost.waitUntil("the funds", () -> SdkPayDataManager.INSTANCE.getCoinFunds() == 600);
		final Dialog pay = pickType(buy(host), "radio_coins");
		payWithCoins(pay);
		// One product costs 499 coins, so 600 - 499 = 101 must remain on the server.
		ExampleHost.waitUntil("the payout", () -> server.account(id).coins == 600 - 499);
		ExampleHost.waitUntil("the dialog closed", () -> !pay.isShowing());

		final Dialog again = pickType(buy(host), "radio_coins");
		payWithCoins(again);
		// A second payment needs 499 coins but only 101 are left, so the dialog moves to the
		// channel grid and shows a pay info text.
		waitForPage(again, OtherPaySelectCampaignView.class);
		// The balance stays at 101.
		assertEquals(600 - 499, server.account(id).coins);
		assertFalse(Player.text(again, "pay_info_text").isEmpty());
	}
}
