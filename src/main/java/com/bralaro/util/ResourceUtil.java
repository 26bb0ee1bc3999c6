package com.bralaro.util;

import android.content.Context;

import com.bralaro.sdks.game.BralaRoSDK;

/**
 * Finds the SDK's resources by name in the package of the SDK's context, so the SDK needs no R
 * class of its own. A name that is not there gives 0.
 */
public class ResourceUtil {

	private static int getIdentifier(String name, String type) {
		Context context = BralaRoSDK.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getColorId(String name) {
		return getIdentifier(name, "color");
	}

	public static int getStyleId(String name) {
		return getIdentifier(name, "style");
	}

}
