package com.bralaro.sdks.processengine.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.game.BralaRoSDK;
import com.bralaro.sdks.processengine.ProcessModel;

/**
 * Stops the background processes of an app.
 */
public class ProcessUtils {

	/** Stops the app's background processes on a worker thread; the thread is returned. */
	public static Thread killAsync(final ProcessModel model) {
		final Context context = BralaRoSDK.getInstance().getContext();
		Thread thread = new Thread() {
			@Override
			public void run() {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(model.getPkgName());
			}
		};
		thread.start();
		return thread;
	}
}
