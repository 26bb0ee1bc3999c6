/*
 * Robolectric test of the float menu's clean. It fills the ActivityManager shadow with processes
 * and an account, taps clean, and reads the toast. ProcessSPUtil.setCleanTime(0) comes before a
 * clean that must run; a second clean right after one reports that it cleaned a moment ago. The
 * test checks which package was killed through the shadow's record of background kills.
 */
package com.bralaro.sdks.processengine;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.example.ExampleHost;
import com.bralaro.example.Player;
import com.bralaro.sdks.processengine.utils.ProcessSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the float menu's clean. */
@RunWith(RobolectricTestRunner.class)
public class CleanTest {

	/**
	 * The uid is 10000 plus the pid (pid 203 gets 10203), so each fake process has its own uid.
	 */
	private static ActivityManager.RunningAppProcessInfo process(int pid, String pkg) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[] { pkg });
		info.uid = 10000 + pid;
		return info;
	}

	private static String clean(ExampleHost host) throws Exception {
		// Clearing earlier toasts means the wait below sees only this clean's result.
		ShadowToast.reset();
		Player.tap(host, "float_menu_button");
		Player.tap(host, "float_menu_clean");
		ExampleHost.waitUntil("the clean's result", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cleanKillsTheMarkedAppsAndSaysWhenNothingIsLeft() throws Exception {
		ExampleHost host = Player.launchAndLoginAsGuest();
		ActivityManager am = (ActivityManager) host.game.getSystemService(Context.ACTIVITY_SERVICE);
		ProcessSPUtil.setCleanTime(0);
		// An unknown app is cleaned; the phone app (filtered), a contacts app (advised to keep) and an
		// app that holds an account stay.
		shadowOf(AccountManager.get(host.game)).addAuthenticator(new AuthenticatorDescription("com.example.mail", "com.example.mail", 0, 0, 0, 0));
		// The account's type matches the mail app's package, so that app holds an account.
		shadowOf(AccountManager.get(host.game)).addAccount(new Account("player@example.com", "com.example.mail"));
		shadowOf(am).setProcesses(Arrays.asList(process(android.os.Process.myPid(), host.game.getPackageName()),
				process(201, "com.android.phone"), process(202, "com.example.contacts"), process(203, "com.example.idle"),
				process(204, "com.example.mail")));

		assertTrue(clean(host).startsWith("1 apps stopped"));
		// Robolectric records the package passed to killBackgroundProcesses; only com.example.idle
		// was stopped.
		assertEquals("com.example.idle", shadowOf(am).getBackgroundPackage());

		// No time reset before this clean, so it reports the earlier clean instead of running.
		assertEquals("Cleaned a moment ago", clean(host));

		ProcessSPUtil.setCleanTime(0);
		shadowOf(am).setProcesses(Arrays.asList(process(201, "com.android.phone"), process(202, "com.example.contacts")));
		// Only the filtered phone app and the contacts app remain, so nothing is cleaned.
		assertEquals("Nothing to clean", clean(host));
	}
}
