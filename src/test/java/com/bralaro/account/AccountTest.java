package com.bralaro.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.standin.StandInServer;
import com.ixrodex.open.VsgmOpenManager;
import com.ixrodex.sdk.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 login, J3 game role, J4 logout, J6 the account views. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Walks the sent broadcasts from newest to oldest and returns the latest user-status-change
	 * intent, or null when there is none.
	 */
	private static Intent lastUserBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (PushService.SendDataReceiver.USER_STATUS_CHANGE_ACTION.equals(intents.get(i).getAction())) return intents.get(i);
		}
		return null;
	}

	@Test
	public void guestThenRegisteredAccountLogIn() throws Exception {
		final ExampleHost host = Player.launchAndLoginAsGuest();
		final StandInServer server = ExampleHost.server();
		// The guest id is kept so a later wait can tell when another account has replaced it; type
		// "0" is the guest here and "1" the registered account.
		final String guestId = host.game.user.getUserid();
		assertEquals("0", host.game.user.getType());
		// With a default of false, this passes only when the broadcast carries an explicit true.
		assertTrue(lastUserBroadcast().getBooleanExtra("il", false));
		// The requests after the login carry the user.
		ExampleHost.waitUntil("the URLs", () -> !server.requests(MobUserManager.URLS).isEmpty() && guestId.equals(
				server.requests(MobUserManager.URLS).get(server.requests(MobUserManager.URLS).size() - 1).headers.get("games-user-id")));
		// The scroll-ad list is requested in the background after login, so the test polls the
		// server until that request has arrived.
		ExampleHost.waitUntil("the scroll ads", () -> !server.requests("/splash/roll").isEmpty());

		BralaRoSDK.getInstance().login();
		Dialog login = Player.shownDialog();
		Player.tap(login, "account_to_register");
		String email = "player" + System.nanoTime() + "@example.org";
		Player.type(login, "account_email", email);
		Player.type(login, "account_password", "secret1");
		Player.tap(login, "account_submit");
		// Registration logs the new account in; the wait ends once the user id differs from the
		// guest's.
		ExampleHost.waitUntil("the registered login", () -> !host.game.user.getUserid().equals(guestId));
		assertEquals("1", host.game.user.getType());
		assertEquals(email, host.game.user.getEmail());
		assertFalse(login.isShowing());
	}

	@Test
	public void closingTheLoginViewCancels() throws Exception {
		ExampleHost host = ExampleHost.launch();
		BralaRoSDK.getInstance().login();
		Player.tap(Player.shownDialog(), "account_close");
		// Closing the login view leaves a cancel as the game's latest event.
		assertEquals("didCancel", host.game.events.get(host.game.events.size() - 1));
	}

	@Test
	public void gameRoleIsReportedAndOpensRoleActions() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		// Before a role is reported the topic action is refused; after playRole the same call
		// succeeds.
		assertFalse(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_TOPIC, "", null, 0));

		Player.playRole();
		StandInServer.Account account = ExampleHost.server().account(host.game.user.getUserid());
		assertEquals("r1", account.roleId);
		assertEquals("Hero", MobUserManager.getInstance().getCurrentUser().getRoleName());
		assertTrue(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_TOPIC, "", null, 0));
		// Idles the main looper through 600 ms of simulated time so the community window has been
		// started before the test looks for it.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("Community", shadowOf(host.game).getNextStartedActivity().getStringExtra("winType"));
	}

	@Test
	public void logoutClearsTheUser() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		BralaRoSDK.getInstance().logout();
		assertNull(MobUserManager.getInstance().getCurrentUser());
		assertEquals("didLogout", host.game.events.get(host.game.events.size() - 1));
		// With a default of true, this fails when the extra is missing, so the broadcast must
		// carry an explicit false.
		assertFalse(lastUserBroadcast().getBooleanExtra("il", true));
	}

	@Test
	public void accountViewsReachTheLoginHost() throws Exception {
		final ExampleHost host = Player.launchAndLoginAsGuest();
		final StandInServer server = ExampleHost.server();
		final String email = "upgrade" + System.nanoTime() + "@example.org";

		// Upgrade "7": the guest becomes an account.
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_UPDATE_ACCOUNT, "", null, 0);
		Dialog upgrade = Player.shownDialog();
		Player.type(upgrade, "account_email", email);
		Player.tap(upgrade, "account_submit");
		// With the password left empty, the view shows its localized empty-field message and sends
		// no upgrade request to the server.
		assertEquals(RuntimeEnvironment.getApplication().getString(com.bralaro.util.ResourceUtil.getStringId("vsgm_tony_account_empty_field")),
				Player.text(upgrade, "account_message"));
		assertTrue(server.requests(MobUserManager.UPGRADE).isEmpty());
		Player.type(upgrade, "account_password", "first");
		Player.tap(upgrade, "account_submit");
		ExampleHost.waitUntil("the upgrade", () -> "1".equals(host.game.user.getType()));

		// Change password: a wrong one shows the server's message, the right one changes it.
		new com.norretro.sdkview.SdkViewOpenHelper().openAction(host.game, "ChangePassword", null, null, 0);
		final Dialog change = Player.shownDialog();
		Player.type(change, "account_password", "wrong");
		Player.type(change, "account_new_password", "second");
		Player.tap(change, "account_submit");
		ExampleHost.waitUntil("the refusal", () -> Player.text(change, "account_message").equals("The password is wrong"));
		// "first" is the password set during the upgrade above, so this attempt is accepted.
		Player.type(change, "account_password", "first");
		Player.tap(change, "account_submit");
		ExampleHost.waitUntil("the change", () -> "second".equals(server.account(host.game.user.getUserid()).password));

		// Setting "4" binds a phone; forgot password "5" asks for a reset.
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_SETTING, "", null, 0);
		final Dialog setting = Player.shownDialog();
		Player.type(setting, "account_phone", "5550100");
		Player.tap(setting, "account_submit");
		ExampleHost.waitUntil("the bind", () -> "5550100".equals(server.account(host.game.user.getUserid()).phone));
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_FORGET_PASSWD, "", null, 0);
		final Dialog forget = Player.shownDialog();
		Player.type(forget, "account_email", email);
		Player.tap(forget, "account_submit");
		// The reset uses the email from the upgrade, and success is read from a message that
		// includes that address.
		ExampleHost.waitUntil("the reset", () -> Player.text(forget, "account_message").equals("A reset link was sent to " + email));
	}
}
