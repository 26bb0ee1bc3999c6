/*
 * Robolectric tests of the process scan used as a library, plus the stored links and the ini
 * marks. A Found listener records each reported package with its checked flag and notes when the
 * scan finishes. scan() runs on the calling thread once a context is set, while startScan runs on
 * its own and is awaited. Both scans must report the same map for the same fake processes.
 */
package com.bralaro.sdks.processengine;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.example.ExampleHost;
import com.bralaro.sdks.processengine.middileware.IProcessScanNotify;
import com.bralaro.sdks.processengine.middileware.ProcessScanFacede;
import com.bralaro.sdks.processengine.scan.IniManager;
import com.bralaro.sdks.processengine.utils.ProcessSPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J41: the process scan as a library. */
@RunWith(RobolectricTestRunner.class)
public class ProcessScanTest {

	/** The package of each model the scan reported, with whether it is checked for cleaning. */
	private static class Found implements IProcessScanNotify {
		/**
		 * A TreeMap keeps packages sorted, so toString has a fixed order. A package reported twice
		 * keeps only its last flag.
		 */
		final Map<String, Boolean> checked = new TreeMap<String, Boolean>();
		/**
		 * Volatile so the thread polling for the end sees the write made by whichever thread runs
		 * the scan.
		 */
		volatile boolean finished;

		@Override
		public void notifyScanProcessItem(ProcessModel model) {
			checked.put(model.getPkgName(), model.isChecked());
		}

		@Override
		public void notifyScanProcessFinish() {
			finished = true;
		}
	}

	private static ActivityManager.RunningAppProcessInfo process(int pid, String... pkgs) {
		// The first package doubles as the process name.
		return new ActivityManager.RunningAppProcessInfo(pkgs[0], pid, pkgs);
	}

	@Test
	public void syncAndAsyncScansReportEachAppOnceWithItsMark() throws Exception {
		ExampleHost host = ExampleHost.launch();
		ActivityManager am = (ActivityManager) host.game.getSystemService(Context.ACTIVITY_SERVICE);
		// Two processes of one app merge; the phone app is filtered out; a weather app is kept.
		shadowOf(am).setProcesses(Arrays.asList(process(301, "com.example.game2"), process(302, "com.example.game2"),
				process(303, "com.android.phone"), process(304, "com.example.weather")));

		ProcessScanFacede sync = new ProcessScanFacede();
		Found found = new Found();
		sync.setProcessScanNotify(found);
		// With no context set, scan returns false.
		assertEquals(false, sync.scan());
		sync.setContext(host.game);
		// The scan runs synchronously, so the finish is already recorded when it returns.
		assertTrue(sync.scan());
		assertTrue(found.finished);
		// Only the two merged game2 processes and the weather app appear; game2 is checked and
		// weather is not.
		assertEquals("{com.example.game2=true, com.example.weather=false}", found.checked.toString());

		ProcessScanFacede async = new ProcessScanFacede();
		final Found later = new Found();
		async.setProcessScanNotify(later);
		async.startScan(host.game);
		ExampleHost.waitUntil("the async scan", () -> later.finished);
		// The async scan must report exactly the same packages and flags.
		assertEquals(found.checked, later.checked);
	}

	@Test
	public void iniMarksAndStoredLinks() throws Exception {
		ExampleHost.launch();
		IniManager ini = IniManager.getInstance();
		assertEquals(IniManager.PROCESS_FILTERED, ini.getIniMark("com.android.deskclock"));
		assertEquals(IniManager.PROCESS_UNCHECKED, ini.getIniMark("com.campmobile.launcher"));
		// A package absent from the ini gets mark 0.
		assertEquals(0, ini.getIniMark("com.example.unknown"));

		ProcessSPUtil.setGPLink("market://details?id=com.example.booster&hl=en");
		// The package name comes from the link's id parameter, "com.example.booster" here.
		assertEquals("com.example.booster", ProcessSPUtil.getGPLinkPkName());
		ProcessSPUtil.setSpeedUpLink("http://pre.gw.alpha-sdk.example/boost");
		// Storing an empty link afterwards makes the getter return null.
		ProcessSPUtil.setSpeedUpLink("");
		assertNull(ProcessSPUtil.getSpeedUpLink());
	}
}
