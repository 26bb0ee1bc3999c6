/*
 * A singleton that is made on the first getInstance call given a non-null context. Until then
 * getInstance(null), as SdkHttpRequest.postRequest calls it, returns null. The version code and
 * name are read once, at construction. The Android id, screen size, network type and locale are
 * read again on each call.
 */
package com.bralaro.define;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * What the SDK tells its servers about the device. Made once, from the first context given;
 * every getter gives a non-null string.
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	private final Context context;
	private String appVersionCode = "";
	private String appVersionName = "";

	private DeviceInfo(Context context) {
		// Keeps the application context when there is one, so the static instance does not hold on
		// to an Activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// If the package lookup fails, both version strings stay "".
		try {
			PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
			appVersionCode = String.valueOf(info.versionCode);
			appVersionName = info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized DeviceInfo getInstance(Context context) {
		// Once the instance exists, any later context is ignored and the first instance is
		// returned.
		if (instance == null && context != null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	/** No device id is read: the Android id stands in for it. */
	public String getIMEI() {
		return getAndroidId();
	}

	public String getMacAddress() {
		return "";
	}

	public String getAndroidId() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public String getAppVersionCode() {
		return appVersionCode;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getDisplaySize() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width then height in pixels, for example "1080*1920".
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	public String getSystemLanguage() {
		Locale locale = Locale.getDefault();
		// For example "en-US". A locale with no country gives "en-".
		return locale.getLanguage() + "-" + locale.getCountry();
	}

	public String getNetType() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		String type = info == null ? null : info.getTypeName();
		// Gives "none" when there is no manager or no active network; otherwise the lower-cased
		// type name, so "WIFI" becomes "wifi".
		return type == null ? "none" : type.toLowerCase(Locale.US);
	}

	public String getCampaign() {
		return "";
	}

	public String getPackageName() {
		return context.getPackageName();
	}

	public String getPhoneNumber() {
		return "";
	}

	public String getCountryCode() {
		// Gives "" when the default locale has no country.
		return Locale.getDefault().getCountry();
	}

	public String getCustomerId() {
		return "";
	}
}
