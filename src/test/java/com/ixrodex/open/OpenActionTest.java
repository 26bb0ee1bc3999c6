/*
 * Drives VsgmOpenManager.callOpenAction with each action code after a guest login and checks what
 * each call starts: an ACTION_VIEW intent, an ACTION_MAIN intent for an app described in JSON, an
 * in-app web dialog, the account dialog and the community window. The boolean result is checked as
 * true when the action goes ahead and false when its input or the player's state rules it out. The
 * last part routes a popup through CommonAction.toDumpAction by a numeric type.
 */
package com.ixrodex.open;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bralaro.account.po.PopupBo;
import com.bralaro.common.CommonAction;
import com.bralaro.dialog.SdkGameDialog;
import com.bralaro.dialog.SdkGameWebViewDialog;
import com.bralaro.dialog.SdkNewAccountDialog;
import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the open actions. */
@RunWith(RobolectricTestRunner.class)
public class OpenActionTest {

	@Test
	public void eachCodeOpensWhatItNames() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		String url = "http://pre.gw.alpha-sdk.example/news";

		// Started activities are read back from the application's shadow in order, so each check
		// takes its intent before the next action starts another.
		assertTrue(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_BROWSER, url, null, 0));
		Intent browser = shadowOf(host.game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());

		// The other-app parameter is a JSON object with package and class; the started intent must
		// target that class.
		assertTrue(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_OTHER_APP,
				"{\"package\":\"com.example.other\",\"class\":\"com.example.other.Main\"}", null, 0));
		Intent app = shadowOf(host.game.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, app.getAction());
		assertEquals("com.example.other.Main", app.getComponent().getClassName());
		// A parameter that is not JSON makes the call return false.
		assertFalse(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_OTHER_APP, "not json", null, 0));

		// The in-app browser opens as a dialog. Its WebView is found among the window's views, and
		// the shadow reports the last URL given to it.
		VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_BROWSER_IN_APP, url, null, 0);
		SdkGameWebViewDialog page = (SdkGameWebViewDialog) Player.shownDialog();
		assertEquals(url, shadowOf(Player.findInstance(page.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
		page.dismiss();

		assertTrue(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_ACCOUNT, "", null, 0));
		assertTrue(Player.shownDialog() instanceof SdkNewAccountDialog);

		// The community needs the game role.
		assertFalse(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_TOPIC, "", null, 0));
		// playRole gives the player a game role, after which the same topic call returns true.
		Player.playRole();
		assertTrue(VsgmOpenManager.callOpenAction(VsgmOpenManager.ACTION_TOPIC, "", null, 0));
		// The community activity is read only after the looper is idled for 600 ms; its winType
		// extra names the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("Community", shadowOf(host.game).getNextStartedActivity().getStringExtra("winType"));

		// A popup's own actions: its URL in a viewer, or the account view.
		PopupBo popup = new PopupBo();
		popup.setUrl(url);
		// Type 1 starts an activity whose data is the popup's URL; type 2 shows an SdkGameDialog.
		CommonAction.toDumpAction(1, popup, host.game);
		assertEquals(url, shadowOf(host.game).getNextStartedActivity().getDataString());
		CommonAction.toDumpAction(2, popup, host.game);
		assertTrue(Player.shownDialog() instanceof SdkGameDialog);
	}
}
