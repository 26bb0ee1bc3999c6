/*
 * Keeps string values in one private SharedPreferences file, which getPreferences opens again on
 * every call. Reads return the default ("" unless one is given) when the key is absent.
 */
package com.bralaro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value data kept on the device, shared by the SDK and its push service.
 */
public class FileDataUtil {
	private static final String FILE_NAME = "vsgm_file_data";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getFileData(Context context, String key) {
		return getFileData(context, key, "");
	}

	public static String getFileData(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveFileData(Context context, String key, String value) {
		// commit writes to storage before it returns, so a read straight after sees the value; its
		// success flag is not passed back to the caller.
		getPreferences(context).edit().putString(key, value).commit();
	}
}
