package com.norretro.floatmenu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.bralaro.account.po.AccountMessageBo;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;
import com.bralaro.util.SqlliteUtil;
import com.ixrodex.sdk.PushMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: level messages. */
@RunWith(RobolectricTestRunner.class)
public class LevelMsgTest {

	/**
	 * Builds a server record that runs from a minute ago to an hour ahead for grades 10 to 20. Its
	 * content is the title followed by " waits" and its open_param is the reward URL; the caller
	 * picks the open type.
	 */
	private static JSONObject levelMessage(int id, String openType, String title) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		return new JSONObject().put("id", id).put("status", 1).put("started_at", now - 60).put("ended_at", now + 3600)
				.put("data", new JSONObject().put("title", title).put("content", title + " waits").put("grade_min", 10)
						.put("grade_max", 20).put("open_type", openType).put("open_param", "http://pre.gw.alpha-sdk.example/reward")
						.put("account_type", 0));
	}

	/**
	 * Taps the don't-show-again button and answers the confirmation AlertDialog with the given
	 * button. It then idles so the answer takes effect before the next playRole.
	 */
	private static void answerNotAgain(ExampleHost host, int button) {
		Player.tap(host, "not_show_again_btn");
		((AlertDialog) Player.shownDialog()).getButton(button).performClick();
		ExampleHost.idle();
	}

	@Test
	public void levelMessageShowsAtItsLevelPastAFilteredOne() throws Exception {
		final StandInServer server = ExampleHost.server();
		// The shared server's list is cleared so that only the messages added here are offered.
		server.levelMessages.clear();
		// 601 comes first in the manager's map; it is a payment message while payment is hidden.
		server.levelMessages.add(levelMessage(601, "10", "Recharge bonus"));
		server.levelMessages.add(levelMessage(602, "1", "Level reward"));
		server.config.put("menu_payment", 1);
		try {
			ExampleHost host = Player.launchAndLoginAsGuest();
			ExampleHost.waitUntil("the config", () -> ConfigUtil.getViewVisible("menu_payment") == 1);
			// Playing the role is what brings the matching message into the bubble.
			Player.playRole();
			TextView text = (TextView) host.game.findViewById(ResourceUtil.getId("level_msg_text"));
			assertTrue(text.isShown());
			assertEquals("Level reward waits", text.getText().toString());
			// The shown message is also kept in the local message table under this user's id.
			AccountMessageBo kept = SqlliteUtil.query(host.game, "", host.game.user.getUserid()).get(0);
			assertEquals("Level reward", kept.getTitle());

			// Tapping the bubble hides it and opens the message's open_param URL.
			Player.tap(host, "level_msg_text");
			assertFalse(text.isShown());
			assertEquals("http://pre.gw.alpha-sdk.example/reward", shadowOf(host.game).getNextStartedActivity().getDataString());

			// "Don't remind again" asks first: cancelled, the message comes back; confirmed, it does not.
			Player.playRole();
			answerNotAgain(host, DialogInterface.BUTTON_NEGATIVE);
			Player.playRole();
			assertTrue(text.isShown());
			answerNotAgain(host, DialogInterface.BUTTON_POSITIVE);
			Player.playRole();
			assertFalse(text.isShown());

			// A pushed message shows at once; its removal notice, which has no data, takes it out.
			PushMessageManager.INSTANCE.onMessagePush(20006, levelMessage(603, "1", "Arena"));
			// onMessagePush is called directly, so the bubble text changes without a server round
			// trip.
			assertEquals("Arena waits", text.getText().toString());
			Player.tap(host, "level_msg_text");
			// The bubble is tapped shut first; after the status 0 notice for id 603, the next
			// playRole must not bring it back.
			PushMessageManager.INSTANCE.onMessagePush(20006, new JSONObject().put("id", 603).put("status", 0));
			Player.playRole();
			assertFalse(text.isShown());
		} finally {
			server.config.remove("menu_payment");
		}
	}
}
