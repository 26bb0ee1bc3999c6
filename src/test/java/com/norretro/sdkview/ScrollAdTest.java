package com.norretro.sdkview;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.standin.StandInServer;
import com.bralaro.util.ResourceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: scroll ads. */
@RunWith(RobolectricTestRunner.class)
public class ScrollAdTest {

	/**
	 * Down and event time are both the current uptime. ExampleHost.idle runs after every event, so
	 * each event is handled before the next touch or assertion.
	 */
	private static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		ExampleHost.idle();
	}

	/**
	 * Gives null while no view with this id is in the game's hierarchy, which is what the waits
	 * below poll for.
	 */
	private static View scrollAd(ExampleHost host) {
		return host.game.findViewById(ResourceUtil.getId("text_scroll"));
	}

	/** A scroll ad shown in shownIn seconds, then every frequency seconds, to players who paid min to max. */
	private static JSONObject ad(int id, int shownIn, int frequency, String rechargeMin, String rechargeMax) throws Exception {
		// Times are Unix seconds, and started_at is set one frequency before the first showing.
		// For example, ad(61, 3, 8) gives started_at = now - 5, a first showing at now + 3 and the
		// next at now + 11. The ad ends two minutes from now unless ended_at is overwritten.
		long now = System.currentTimeMillis() / 1000;
		return new JSONObject().put("id", id).put("status", 1).put("create_time", now - 60)
				.put("started_at", now + shownIn - frequency).put("ended_at", now + 120)
				.put("data", new JSONObject().put("account_type", 0).put("content", "Double gems today").put("title", "Event")
						.put("recharge_max", rechargeMax).put("recharge_min", rechargeMin).put("open_type", "1")
						.put("open_param", "http://pre.gw.alpha-sdk.example/event").put("frequency", frequency).put("online_time", 0)
						.put("grade_max", 0).put("grade_min", 0).put("number", 9));
	}

	@Test
	public void scrollAdScrollsOpensMovesAndClosesIntoTheInbox() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.scrollAds.clear();
		// It has no end time.
		server.scrollAds.add(ad(51, 1, 2, "0", "0").put("ended_at", 0));
		final ExampleHost host = Player.launchAndLoginAsGuest();
		ExampleHost.waitUntil("the scroll ad", () -> scrollAd(host) != null);
		final TextView text = (TextView) scrollAd(host);
		assertEquals("Double gems today", text.getText().toString());
		// The looper is advanced 200 ms with no touch, so a larger scrollX shows that the text
		// scrolls by itself.
		int start = text.getScrollX();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(text.getScrollX() > start);

		// A tap runs its open action.
		touch(text, MotionEvent.ACTION_DOWN, 20, 10);
		// DOWN and UP at one point with no MOVE between them make the tap; the started activity
		// must carry the ad's open_param as its data.
		touch(text, MotionEvent.ACTION_UP, 20, 10);
		assertEquals("http://pre.gw.alpha-sdk.example/event", shadowOf(host.game).getNextStartedActivity().getDataString());

		// A drag moves it, and its next showing keeps the place.
		touch(text, MotionEvent.ACTION_DOWN, 20, 10);
		// This MOVE shifts the finger 60 right and 40 down, making the gesture a drag.
		touch(text, MotionEvent.ACTION_MOVE, 80, 50);
		touch(text, MotionEvent.ACTION_UP, 80, 50);
		AbsoluteLayout.LayoutParams moved = (AbsoluteLayout.LayoutParams) ((View) text.getParent()).getLayoutParams();
		// A view other than text marks the next showing, due two seconds later; without the !=
		// check the wait would end on the dragged view.
		ExampleHost.waitUntil("the next showing", () -> scrollAd(host) != null && scrollAd(host) != text);
		AbsoluteLayout.LayoutParams shown = (AbsoluteLayout.LayoutParams) ((View) scrollAd(host).getParent()).getLayoutParams();
		assertEquals(moved.x + "," + moved.y, shown.x + "," + shown.y);

		// Closed, it goes into the inbox and the menu's badge counts it.
		Player.tap(host, "img_scroll_ad_close");
		TextView badge = (TextView) host.game.findViewById(ResourceUtil.getId("float_menu_account_num"));
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void anAdThatItsFilterLeavesOutKeepsTheShownOneOnScreen() throws Exception {
		final StandInServer server = ExampleHost.server();
		server.scrollAds.clear();
		// The host launches without logging in, so both ads are in the list before the guest logs
		// in.
		final ExampleHost host = ExampleHost.launch();
		server.scrollAds.add(ad(61, 3, 8, "0", "0"));
		// Its timer fires a few seconds later, but it is for players who paid 100.5 to 1000.
		server.scrollAds.add(ad(62, 6, 60, "100.5", "1000"));
		long fetched = System.currentTimeMillis();
		Player.loginAsGuest(host);
		ExampleHost.waitUntil("the scroll ad", () -> scrollAd(host) != null);
		View shown = scrollAd(host);
		// This is a real-time sleep to 7 s after login. Ad 62 (started_at = now - 54, frequency
		// 60) comes due at about 6 s, and ad 61's next showing is not until about 11 s, so only ad
		// 62 could change the view.
		Thread.sleep(Math.max(0, fetched + 7000 - System.currentTimeMillis()));
		ExampleHost.idle();
		assertSame(shown, scrollAd(host));
	}
}
