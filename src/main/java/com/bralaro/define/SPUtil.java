/*
 * Reads and writes a few per-device values in one private SharedPreferences file: the scroll ad's
 * position, which system messages were read, and a photo URL per user, role and server. Each write
 * uses commit(), which blocks until the value is stored.
 */
package com.bralaro.define;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values the SDK keeps on the device between runs.
 */
public class SPUtil {
	private static final String FILE_NAME = "vsgm_sp_util";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void setScrollAdMenuOrigin(Context context, int x, int y) {
		// Both numbers go into one string, e.g. x 120 and y 40 become "120,40".
		getPreferences(context).edit().putString("scroll_ad_origin", x + "," + y).commit();
	}

	/** The stored {x, y} of the scroll ad, or null when it was never moved. */
	public static int[] getScrollAdMenuOrigin(Context context) {
		String origin = getPreferences(context).getString("scroll_ad_origin", null);
		if (origin == null) return null;
		// Part 0 is x and part 1 is y, in the order setScrollAdMenuOrigin wrote them.
		String[] parts = origin.split(",");
		return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) };
	}

	public static void saveSystemMsgRead(Context context, int id) {
		getPreferences(context).edit().putBoolean("system_msg_read_" + id, true).commit();
	}

	public static boolean getSystemMsgRead(Context context, int id) {
		return getPreferences(context).getBoolean("system_msg_read_" + id, false);
	}

	public static void setUserPhotoUrl(Context context, String userId, String roleId, String serverId, String url) {
		// The key joins the three ids with underscores, so one user keeps a separate URL for each
		// role and server. A null id becomes the text "null" in the key.
		getPreferences(context).edit().putString("photo_" + userId + "_" + roleId + "_" + serverId, url).commit();
	}

	public static String getUserPhotoUrl(Context context, String userId, String roleId, String serverId) {
		return getPreferences(context).getString("photo_" + userId + "_" + roleId + "_" + serverId, null);
	}
}
