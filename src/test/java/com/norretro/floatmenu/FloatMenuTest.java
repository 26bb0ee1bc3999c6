package com.norretro.floatmenu;

import android.app.Dialog;
import android.view.View;

import com.bralaro.dialog.SdkNewAccountDialog;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.game.common.ConfigUtil;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the float menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

	private static int visibility(ExampleHost host, String id) {
		return host.game.findViewById(ResourceUtil.getId(id)).getVisibility();
	}

	@Test
	public void menuOpensItsEntriesAndHidesWhatTheConfigHides() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.config.put("menu_payment", 1);
		try {
			final ExampleHost host = Player.launchAndLoginAsGuest();
			ExampleHost.waitUntil("the config", () -> ConfigUtil.getViewVisible("menu_payment") == 1);
			assertEquals(View.GONE, visibility(host, "float_menu_list"));

			Player.tap(host, "float_menu_button");
			assertEquals(View.VISIBLE, visibility(host, "float_menu_list"));
			assertEquals(View.GONE, visibility(host, "float_menu_payment"));
			assertEquals(View.VISIBLE, visibility(host, "float_menu_community"));

			Player.tap(host, "float_menu_service");
			assertEquals(View.GONE, visibility(host, "float_menu_list"));
			assertEquals("Services", shadowOf(host.game).getNextStartedActivity().getStringExtra("winType"));

			SDKMenuManager.getInstance(null).setServiceNoteNum(3);
			assertEquals(View.VISIBLE, visibility(host, "float_menu_service_num"));
			Player.tap(host, "float_menu_button");
			Player.tap(host, "float_menu_account");
			Dialog centre = Player.shownDialog();
			assertTrue(centre instanceof SdkNewAccountDialog);
		} finally {
			server.config.remove("menu_payment");
		}
	}
}
