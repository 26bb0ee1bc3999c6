package com.bralaro.sdks.game.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.MVMainActivity;
import com.bralaro.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** J30–J35: the community. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	static void dump(View view, String indent) {
		if (view.getVisibility() == View.GONE) return;
		String id = "";
		try { id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : ""; } catch (Exception e) {}
		System.out.println("DUMP " + indent + view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

	@Test
	public void explore() throws Exception {
		StandInServer server = ExampleHost.server();
		for (int i = 0; i < 13; i++) {
			StandInServer.Role role = new StandInServer.Role();
			role.userid = "u" + i; role.roleId = "r" + i; role.roleName = "Role " + i; role.serverId = "s1"; role.serverName = "Server One";
			role.power = 1000 - i * 10; role.gold = i * 7;
			server.roles.add(role);
		}
		final ExampleHost host = Player.launchAndLoginAsGuest();
		Player.playRole();
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_community");
		final Intent[] found = new Intent[1];
		ExampleHost.waitUntil("the window", () -> {
			Intent next;
			while ((next = shadowOf(host.game).getNextStartedActivity()) != null) {
				System.out.println("STARTED " + next + " " + next.getExtras());
				if ("Community".equals(next.getStringExtra("winType"))) found[0] = next;
			}
			return found[0] != null;
		});
		Intent intent = found[0];
		MVMainActivity window = Robolectric.buildActivity(MVMainActivity.class, intent).setup().get();
		try { ExampleHost.waitUntil("x", () -> { Thread.sleep(50); return server.requests("/rank/fighting").size() > 0; }); } catch (AssertionError e) {}
		ExampleHost.waitUntil("x", () -> { Thread.sleep(100); return true; });
		dump(window.getWindow().getDecorView(), "");
		for (StandInServer.Request r : server.requests()) System.out.println("REQ " + r.path + " " + r.params);
	}
}
