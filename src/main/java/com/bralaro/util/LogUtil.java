/*
 * Sends SDK messages to the Android log under one base tag plus a suffix, and only when
 * Config.isShowLog is set. printFile also appends each message as a line to a file in the app's
 * private files directory.
 */
package com.bralaro.util;

import android.content.Context;
import android.util.Log;

import com.bralaro.common.Config;

import java.io.File;
import java.io.FileWriter;

/**
 * SDK log output; nothing is printed unless Config.isShowLog is set.
 */
public class LogUtil {
	private static final String TAG = "BralaRoSDK";

	public static void print(String tag, String msg) {
		if (Config.isShowLog) {
			// String.valueOf turns a null msg into the text "null" before it is logged.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void printHTTP(String msg) {
		print(TAG + "-http", msg);
	}

	public static void printPush(String msg) {
		print(TAG + "-push", msg);
	}

	public static void printPushSend(String msg) {
		print(TAG + "-pushSend", msg);
	}

	/**
	 * Appends the message to filesDir/log/fileName as well as printing it.
	 */
	public static void printFile(Context context, String fileName, String msg) {
		print(TAG + "-file", msg);
		try {
			File dir = new File(context.getFilesDir(), "log");
			// The file write runs whether or not the log is shown; the true flag appends to the
			// file instead of overwriting it.
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, fileName), true);
			writer.write(msg + "\n");
			writer.close();
		} catch (Exception e) {
			// A failure to create or write the file is only printed, so it never reaches the
			// caller.
			e.printStackTrace();
		}
	}
}
