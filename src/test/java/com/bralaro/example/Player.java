package com.bralaro.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaro.account.MobUserManager;
import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.util.ResourceUtil;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The player's part in the tests: taps and types in what the SDK shows. */
public class Player {

	public static Dialog shownDialog() {
		ExampleHost.idle();
		return ShadowDialog.getLatestDialog();
	}

	public static View find(Dialog dialog, String id) {
		return dialog.findViewById(ResourceUtil.getId(id));
	}

	public static void type(Dialog dialog, String id, String text) {
		((TextView) find(dialog, id)).setText(text);
	}

	public static void tap(Dialog dialog, String id) {
		find(dialog, id).performClick();
		ExampleHost.idle();
	}

	/** Taps a view of the game's window. */
	public static void tap(ExampleHost host, String id) {
		host.game.findViewById(ResourceUtil.getId(id)).performClick();
		ExampleHost.idle();
	}

	/** The first view of this class under the view, or null. */
	public static <T extends View> T findInstance(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findInstance(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	public static String text(Dialog dialog, String id) {
		return ((TextView) find(dialog, id)).getText().toString();
	}

	/** Every view with this id under the view, in order. */
	public static List<View> all(View view, String id) {
		List<View> found = new ArrayList<View>();
		if (view.getId() == ResourceUtil.getId(id)) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(all(((ViewGroup) view).getChildAt(i), id));
		}
		return found;
	}

	public static View find(Activity window, String id) {
		return all(window.getWindow().getDecorView(), id).get(0);
	}

	public static String text(View view, String id) {
		return ((TextView) all(view, id).get(0)).getText().toString();
	}

	/** The first view under the view whose text is this, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Starts the game and logs in as a guest through the login view. */
	public static ExampleHost launchAndLoginAsGuest() throws Exception {
		ExampleHost host = ExampleHost.launch();
		loginAsGuest(host);
		return host;
	}

	public static void loginAsGuest(final ExampleHost host) throws Exception {
		host.game.user = null;
		BralaRoSDK.getInstance().login();
		tap(shownDialog(), "account_guest");
		ExampleHost.waitUntil("the guest login", () -> host.game.user != null);
	}

	/** The game tells the SDK its role. */
	public static void playRole() throws Exception {
		BralaRoSDK.getInstance().setGameRole("s1", "Server One", "r1", "Hero", 12, "mage", 900, 50);
		ExampleHost.waitUntil("the role report", () -> ExampleHost.server().account(MobUserManager.getInstance().getCurrentUserId()).level == 12);
	}
}
