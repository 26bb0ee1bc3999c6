package com.ixrodex.sdk;

import android.content.Context;

import com.bralaro.common.http.MD5;

/**
 * The forum's flag: the MD5 of the values, in the order given, followed by the forum key.
 */
public class VsgmEncrypt {
	private static final String FORUM_KEY = "FORUM_KEY_PLACEHOLDER";

	public static String encrypt(Context context, String[] values) {
		StringBuilder text = new StringBuilder();
		for (String value : values) {
			text.append(value);
		}
		return MD5.crypt(text + FORUM_KEY);
	}
}
