/*
 * Turns an action code and its parameter string into an Android launch: a URL opened in an
 * external browser, another app's activity started from a JSON description, or a URL shown in an
 * in-app web dialog. openAction picks the branch by comparing the code with the manager's
 * constants and builds intents through the two private helpers. It returns true for the two intent
 * branches unless the JSON cannot be parsed, and false otherwise.
 */
package com.ixrodex.open;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bralaro.dialog.SdkGameWebViewDialog;
import com.bralaro.sdks.game.BralaRoSDK;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OtherAppOpenHelper implements VsgmOpenInterface {

	/**
	 * A VIEW intent with the browsable category lets the system choose any app that handles the
	 * URL; NEW_TASK is required because openAction only receives a plain Context, and starting an
	 * activity outside an activity needs it.
	 */
	private Intent getBrowserIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Uri uri = Uri.parse( url);
		intent.setDataAndType(uri, null);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return intent;
	}

	/**
	 * Expects a JSON object such as {"package":"p","class":"p.Main"}; optString returns an empty
	 * string for a missing key, so without "class" only the package is set and the system resolves
	 * the target inside that package.
	 */
	private Intent getOtherAppIntent(String jsonStr) throws JSONException {
		// Throws JSONException when the string is not a JSON object, which openAction turns into a
		// false result.
		JSONObject json = new JSONObject(jsonStr);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		String pack = json.optString("package");
		
		intent.setPackage(pack);

		String clazz = json.optString("class");
		if (clazz != null && clazz.length() > 0) {
			ComponentName cn = new ComponentName(pack, clazz);
			intent.setComponent(cn);
		}

		JSONObject jparam = json.optJSONObject("params");
		if (jparam != null) {
			HashMap<String, Object> params = new HashMap<String, Object>();
			for(Iterator<String> iter = jparam.keys(); iter.hasNext(); ) {
				String key = iter.next();
				Object obj = jparam.opt(key);
				params.put(key, obj);
			}
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public boolean openAction(Context context, String action, String param, Object obj, int statisticsId) {
		boolean flag = true;
		if (VsgmOpenManager.ACTION_BROWSER.equals(action)) {
			Intent intent = getBrowserIntent(param);
			context.startActivity(intent);
		} else if (VsgmOpenManager.ACTION_OTHER_APP.equals(action)) {
			try {
				Intent intent = getOtherAppIntent(param);
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
				flag = false;
			}
		} else if (VsgmOpenManager.ACTION_BROWSER_IN_APP.equals(action)) {
			// The dialog is built on the SDK singleton's activity rather than the passed context.
			SdkGameWebViewDialog dialog = new SdkGameWebViewDialog(BralaRoSDK.getInstance().getActivity(), param);
			dialog.show();
			dialog.hideMenu();
			flag = false;
		} else {
			flag = false;
		}
		return flag;
	}

}
