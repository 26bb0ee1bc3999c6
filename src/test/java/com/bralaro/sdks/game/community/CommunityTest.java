/*
 * Robolectric tests of the community window: its tabs in portrait and landscape, the rankings, the
 * followed roles and topics, and the message lists. Shared helpers build state on the
 * StandInServer (addRoles, forumOf), open the window from the float menu (openCommunity,
 * openProfile) and find its views (listWith, row, topPage, pullToRefresh). CommunityPagesTest uses
 * them too. A test seeds the server first, then opens the window, then polls with
 * ExampleHost.waitUntil until the views or the server's recorded requests show the expected state.
 * The two tests that empty or change server data restore it in finally blocks.
 */
package com.bralaro.sdks.game.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.sdks.game.community.entity.RankEntity;
import com.bralaro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.bralaro.example.Player.all;
import static com.bralaro.example.Player.find;
import static com.bralaro.example.Player.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30, J31, J34, J35: the community. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** The forum's other roles: Role 0 is the strongest, Role 12 the richest. */
	static void addRoles(StandInServer server) {
		// Thirteen roles on server s1. Power falls by 10 per index (Role 0 has 100000, Role 12 has
		// 99880) and gold rises by 7 (Role 12 has 100084), so Role 0 tops power and Role 12 tops
		// gold.
		for (int i = 0; i < 13; i++) {
			StandInServer.Role role = new StandInServer.Role();
			role.userid = "u" + i;
			role.roleId = "r" + i;
			role.roleName = "Role " + i;
			role.serverId = "s1";
			role.serverName = "Server One";
			role.power = 100000 - i * 10;
			role.gold = 100000 + i * 7;
			// A role whose key is already on the server is skipped, so calling this again on the
			// same server adds no duplicates.
			if (server.role(role.key()) == null) server.roles.add(role);
		}
	}

	/** The player logs in and plays Hero (s1, r1) in a forum with the other roles. */
	static ExampleHost playerAmongTheRoles(StandInServer server) throws Exception {
		addRoles(server);
		ExampleHost host = Player.launchAndLoginAsGuest();
		// The player must play a role before the community's role-based pages have data.
		Player.playRole();
		return host;
	}

	/** The player opens the community from the float menu. */
	static Activity openCommunity(final ExampleHost host) throws Exception {
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_community");
		// A one-element array lets the lambda store a result, since it can capture only
		// effectively final locals.
		final Intent[] window = new Intent[1];
		ExampleHost.waitUntil("the community window", () -> {
			Intent next;
			// Drains every recorded start and keeps the last one whose winType is "Community", so
			// other windows started on the way are skipped.
			while ((next = shadowOf(host.game).getNextStartedActivity()) != null) {
				if ("Community".equals(next.getStringExtra("winType"))) window[0] = next;
			}
			return window[0] != null;
		});
		return Robolectric.buildActivity(MVMainActivity.class, window[0]).setup().get();
	}

	/** The page's list of at least this many rows whose first row shows this text: a pager fills its lists in any order. */
	static ListView listWith(final View page, final int items, final String first) throws Exception {
		// The condition scans all lists on each poll and keeps the last match. Lists with no
		// adapter, too few rows, or a different first row are passed over.
		final ListView[] found = new ListView[1];
		ExampleHost.waitUntil("a list of " + items + " from " + first, () -> {
			for (View view : all(page, "list_view")) {
				ListView list = (ListView) view;
				if (list.getAdapter() != null && list.getAdapter().getCount() >= items
						&& Player.withText(row(list, 0), first) != null) found[0] = list;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The player pulls the list down to refresh it. */
	static void pullToRefresh(ListView list) throws Exception {
		// Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh as a pull
		// gesture would. The list's parent must be a SwipeRefreshLayout with a listener set.
		java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
	}

	/**
	 * Builds a new row view each time, passing null as the view to reuse. The tests read texts and
	 * click buttons on this copy, and building the last row is how they reach the list's end.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void communityWindowOpensWithItsTabs() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		Player.playRole();
		Activity window = openCommunity(host);
		assertEquals(View.VISIBLE, find(window, "bottom_tab").getVisibility());
		assertTrue(((RadioButton) find(window, "radio_rank")).isChecked());
		((RadioButton) find(window, "radio_interest")).setChecked(true);
		ExampleHost.idle();
		boolean reported = false;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Looks through every broadcast for one whose "a" extra is 14001 and whose "d" extra
			// names the radio_interest tab.
			reported |= sent.getIntExtra("a", 0) == 14001 && sent.getStringExtra("d").contains("radio_interest");
		}
		assertTrue(reported);
		// The close button must finish the activity.
		find(window, "close_btn").performClick();
		assertTrue(window.isFinishing());
	}

	@Test
	@Config(qualifiers = "land")
	public void inLandscapeTheTabsAreASidePanel() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		Player.playRole();
		final Activity window = openCommunity(host);
		// The panel hides itself, opens from the menu button and closes at a touch on the page.
		ExampleHost.waitUntil("the panel hidden", () -> find(window, "bottom_tab").getVisibility() == View.GONE);
		find(window, "show_menu_btn").performClick();
		ExampleHost.waitUntil("the panel open", () -> find(window, "bottom_tab").getVisibility() == View.VISIBLE);
		// A touch needs both times set; the down event lands at (300, 300) on touch_view.
		long now = android.os.SystemClock.uptimeMillis();
		find(window, "touch_view").dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, 300, 0));
		ExampleHost.waitUntil("the panel closed", () -> find(window, "bottom_tab").getVisibility() == View.GONE);
	}

	@Test
	public void rankingsPageFollowAndShowTheirRules() throws Exception {
		final StandInServer server = ExampleHost.server();
		final ExampleHost host = playerAmongTheRoles(server);
		final Activity window = openCommunity(host);
		final View page = find(window, "rank_pager");
		// Role 0 is first because its power is the highest of the seeded roles.
		final ListView battle = listWith(page, 10, "Role 0");

		// The list's end loads the next page; the player's own rank shows.
		row(battle, battle.getAdapter().getCount() - 1);
		// Page 2 has arrived once the list holds more than eleven rows.
		ExampleHost.waitUntil("page 2", () -> battle.getAdapter().getCount() > 11);
		ExampleHost.waitUntil("my rank", () -> text(window.getWindow().getDecorView(), "self_rank").startsWith("My rank: "));

		// Follow Role 0 and unfollow it.
		final String player = "s1|" + host.game.user.getUserid() + "|r1";
		// Keeps the follower count so the label can be checked for one more after the follow.
		int followers = ((RankEntity) battle.getAdapter().getItem(0)).follows;
		all(row(battle, 0), "follow_click_view").get(0).performClick();
		ExampleHost.waitUntil("the follow", () -> server.follows.contains(player + ">s1|u0|r0")
				&& ((RankEntity) battle.getAdapter().getItem(0)).is_follow);
		assertEquals(String.valueOf(followers + 1), text(row(battle, 0), "follow_count"));
		all(row(battle, 0), "follow_click_view").get(0).performClick();
		ExampleHost.waitUntil("the unfollow", () -> !server.follows.contains(player + ">s1|u0|r0")
				&& !((RankEntity) battle.getAdapter().getItem(0)).is_follow);

		// Pull to refresh asks for page 1 again; an empty answer empties the list.
		final int asked = server.requests("/rank/fighting").size();
		List<StandInServer.Role> kept = new ArrayList<StandInServer.Role>(server.roles);
		// With no roles, the server answers the refresh with an empty page.
		server.roles.clear();
		try {
			pullToRefresh(battle);
			// Both the adapter and the ListView must report zero rows.
			ExampleHost.waitUntil("the refresh", () -> server.requests("/rank/fighting").size() > asked
					&& battle.getAdapter().getCount() == 0 && battle.getCount() == 0);
		} finally {
			// Restores the roles even if the wait fails.
			server.roles.addAll(kept);
		}

		// The rules of the ranking.
		find(window, "rank_note_btn").performClick();
		// The rules open in a dialog whose note_title shows the heading.
		assertEquals("How the ranking works", Player.text(Player.shownDialog(), "note_title"));
	}

	/** The player's forum: two followed roles, a followed and a published topic, and messages. */
	static String forumOf(ExampleHost host, StandInServer server) throws Exception {
		String me = "s1|" + host.game.user.getUserid() + "|r1";
		// Times are in seconds since the epoch; topics are a minute old and messages 30 seconds
		// old.
		long now = System.currentTimeMillis() / 1000;
		server.follows.add(me + ">s1|u0|r0");
		server.follows.add(me + ">s1|u3|r3");
		// Each row is an id, a subject and its relation to the player: a followed topic or a
		// published one.
		String[][] topics = { { "501", "Guild wars", "follow" }, { "502", "My build", "publish" } };
		for (String[] topic : topics) {
			server.topics.add(new JSONObject().put("id", Integer.parseInt(topic[0])).put("subject", topic[1]).put("content", "")
					.put("likes", 3).put("follows", 2).put("replies", 1).put("created_at", now - 60).put("role", me)
					.put("relation", topic[2]));
		}
		// Message 601 is a personal "activity" message from Role 3, unread, with template 1.
		server.messages.add(new JSONObject().put("id", 601).put("template_id", 1).put("is_read", 0).put("sender_user_id", "u3")
				.put("sender_role_id", "r3").put("sender_server_id", "s1").put("sender_role_name", "Role 3")
				.put("created_at", now - 30).put("receiver", me).put("kind", "activity"));
		// Message 602 is a system notice with template 0, a subject and a content.
		server.messages.add(new JSONObject().put("id", 602).put("template_id", 0).put("is_read", 0).put("subject", "Maintenance")
				.put("content", "Tonight at 2").put("created_at", now - 30).put("receiver", me).put("kind", "system"));
		// Returns the player's role key for checks against the server's data.
		return me;
	}

	/** Opens the player's profile page in the community window. */
	static Activity openProfile(final ExampleHost host) throws Exception {
		final Activity window = openCommunity(host);
		((RadioButton) find(window, "radio_interest")).setChecked(true);
		// forumOf adds two followed roles, so the profile has loaded when follow_rank ends in
		// "(2)".
		ExampleHost.waitUntil("the profile", () -> text(find(window, "follow_rank").getRootView(), "follow_rank").endsWith("(2)"));
		return window;
	}

	/** The page on top of the community window's child pages. */
	static View topPage(Activity window) {
		// Idling first lets pending page changes land before the last child is read.
		ExampleHost.idle();
		ViewGroup pages = (ViewGroup) find(window, "main_content_layout");
		return pages.getChildAt(pages.getChildCount() - 1);
	}

	@Test
	public void followedRolesAndTopicsList() throws Exception {
		StandInServer server = ExampleHost.server();
		ExampleHost host = playerAmongTheRoles(server);
		forumOf(host, server);
		Activity window = openProfile(host);
		// The first topic row on the profile shows the followed topic.
		assertEquals("Guild wars", text(find(window, "topic_view0"), "topic_title"));

		// The followed roles fail to load once; the refresh loads them.
		server.failOnce.add("/follow/rank");
		find(window, "all_rank").performClick();
		final View rolesPage = topPage(window);
		// The error view's button appears only after the failed answer.
		ExampleHost.waitUntil("the error", () -> Player.findInstance(rolesPage, android.widget.Button.class) != null
				&& Player.findInstance(rolesPage, android.widget.Button.class).isShown());
		Player.findInstance(rolesPage, android.widget.Button.class).performClick();
		ListView roles = listWith(rolesPage, 2, "Role 0");
		// Role 3 is the second followed role, after Role 0.
		assertEquals("Role 3", text(row(roles, 1), "role_name"));
		find(window, "back_btn").performClick();
		ExampleHost.idle();

		find(window, "all_topic").performClick();
		final View topicsPage = topPage(window);
		listWith(topicsPage, 1, "Guild wars");
		((RadioButton) all(topicsPage, "tab_publish").get(0)).setChecked(true);
		ExampleHost.waitUntil("the published topics", () -> server.requests("/topic/publish").size() > 0);
		listWith(topicsPage, 1, "My build");
	}

	@Test
	public void messagesListOpenGetReadAndDelete() throws Exception {
		final StandInServer server = ExampleHost.server();
		ExampleHost host = playerAmongTheRoles(server);
		final String me = forumOf(host, server);
		final Activity window = openProfile(host);
		find(window, "all_message").performClick();
		final View page = topPage(window);
		final ListView personal = listWith(page, 1, "followed you");
		// The tab shows unread over total; after the read it reads Personal(0/1).
		assertEquals("Personal(1/1)", text(page, "tab_personal"));

		// Opened, it shows the sender's profile and is read at the server.
		row(personal, 0).performClick();
		// The second-to-last message is 601, since forumOf added 601 and then 602.
		ExampleHost.waitUntil("marked read", () -> server.messages.get(server.messages.size() - 2).optInt("is_read") == 1);
		assertEquals("Personal(0/1)", text(page, "tab_personal"));
		ExampleHost.waitUntil("the sender's profile", () -> topPage(window) != page
				&& text(topPage(window), "role_name").equals("Role 3"));
		find(window, "back_btn").performClick();
		ExampleHost.idle();

		// Selected, refreshed, selected again: the count starts from none; then deleted.
		all(row(personal, 0), "select_click_view").get(0).performClick();
		// Refreshing replaces the item objects, so a different object at row 0 shows the refresh
		// has landed.
		final Object shown = personal.getAdapter().getItem(0);
		pullToRefresh(personal);
		ExampleHost.waitUntil("the refresh", () -> personal.getAdapter().getItem(0) != shown);
		all(row(personal, 0), "select_click_view").get(0).performClick();
		// The selection count restarts after a refresh, so a single selection reads "(1)", not
		// "(2)".
		assertTrue(text(page, "select_text").endsWith("(1)"));
		all(page, "delete_btn").get(0).performClick();
		ExampleHost.waitUntil("the delete", () -> personal.getAdapter().getCount() == 0);
		// No message with id 601 may still be addressed to the player.
		for (JSONObject message : server.messages) {
			assertTrue(message.optInt("id") != 601 || !message.optString("receiver").equals(me));
		}

		// The system page lists the notices.
		((RadioButton) all(page, "tab_system").get(0)).setChecked(true);
		listWith(page, 1, "Maintenance");
	}

	@Test
	public void moreMessagesAfterADeleteAreTheNextPage() throws Exception {
		final StandInServer server = ExampleHost.server();
		ExampleHost host = playerAmongTheRoles(server);
		final String me = forumOf(host, server);
		// These messages are older than message 601 (now - 30), one second apart, so 601 stays
		// first.
		long now = System.currentTimeMillis() / 1000;
		// 21 more personal messages: 22 in all, ten to a page.
		for (int i = 0; i < 21; i++) {
			server.messages.add(new JSONObject().put("id", 611 + i).put("template_id", 1).put("is_read", 1).put("sender_user_id", "u3")
					.put("sender_role_id", "r3").put("sender_server_id", "s1").put("sender_role_name", "Role 3")
					.put("created_at", now - 40 - i).put("receiver", me).put("kind", "activity"));
		}
		final Activity window = openProfile(host);
		find(window, "all_message").performClick();
		final View page = topPage(window);
		// Building row 10 reaches the first page's end, and a filled item 19 means the second page
		// has loaded.
		final ListView personal = listWith(page, 11, "followed you");
		row(personal, 10);
		ExampleHost.waitUntil("the second page", () -> personal.getAdapter().getItem(19) != null);

		// One deleted, the next page is the third one: no message shows twice.
		all(row(personal, 0), "select_click_view").get(0).performClick();
		all(page, "delete_btn").get(0).performClick();
		// Twenty rows remain after one is deleted.
		ExampleHost.waitUntil("the delete", () -> personal.getAdapter().getCount() == 20);
		// Keeps the request count so the wait needs a fresh /message/activity request.
		final int asked = server.requests("/message/activity").size();
		row(personal, 19);
		ExampleHost.waitUntil("the next page", () -> server.requests("/message/activity").size() > asked
				&& personal.getAdapter().getItem(19) != null);
		// HashSet.add returns false for an id already seen, so any message shown twice fails the
		// assert. Null items are skipped.
		java.util.Set<Integer> ids = new java.util.HashSet<Integer>();
		for (int i = 0; i < personal.getAdapter().getCount(); i++) {
			Object message = personal.getAdapter().getItem(i);
			if (message != null) assertTrue(ids.add(((com.bralaro.sdks.game.community.entity.MessageEntity) message).id));
		}
	}
}
