package com.bralaro.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

/**
 * Small helpers shared by the SDK's views and requests.
 */
public class AppUtil {

	/** The channel the SDK is released on; sent with every request as releasePlatform. */
	public static String releasePlatform = "googleplay";

	public static String getReleasePlatform() {
		return releasePlatform;
	}

	/** Mobile country and network code of the SIM operator, "" when there is none. */
	public static String getMNC(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm == null ? null : tm.getSimOperator();
			return operator == null ? "" : operator;
		} catch (Exception e) {
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		return DensityUtil.dip2px(context, dpValue);
	}

	/** 1234 -> "1234", 12345 -> "12.3K", 1234567 -> "1.2M". */
	public static String getSimpleNumberString(int number) {
		if (number >= 1000000) {
			return String.format(java.util.Locale.US, "%.1fM", number / 1000000f);
		}
		if (number >= 10000) {
			return String.format(java.util.Locale.US, "%.1fK", number / 1000f);
		}
		return String.valueOf(number);
	}

	/** How long ago the given time in seconds was, against the server time. */
	public static String getTimeLineString(Resources res, long time) {
		return DateUtil.getStartedAtStr(time);
	}
}
