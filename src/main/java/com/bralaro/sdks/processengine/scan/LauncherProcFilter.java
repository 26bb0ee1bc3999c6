/*
 * Collects, once at construction, the packages whose activities resolve the home intent, and
 * answers whether a given package is among them. A null context, a missing PackageManager or no
 * matching activity leaves the set empty. In that case IsLauncherPkg returns false for every name.
 */
package com.bralaro.sdks.processengine.scan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherProcFilter {
	private Set<String> mLaunchers = new HashSet<String>();
	
	public LauncherProcFilter(Context context) {
		// The set is a snapshot taken here, so home apps installed later are not seen.
		mLaunchers = getLaucherPackageNames(context);
	}
	
	public boolean IsLauncherPkg(String pkgName) {
		return mLaunchers.contains(pkgName);
	}
	
	public static Set<String> getLaucherPackageNames(Context context) {
		Set<String> launchers = new HashSet<String>();
		if (context == null)
			return launchers;
		
		final PackageManager pm = context.getPackageManager();
		if (pm == null)
			return launchers;
		
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME); // android.content.Intent.CATEGORY_HOME = "android.intent.category.HOME";
		
		// MATCH_DEFAULT_ONLY keeps only activities that also declare CATEGORY_DEFAULT.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfos == null || resolveInfos.isEmpty())
		{
			return launchers;
		}
		
		for (ResolveInfo info : resolveInfos)
		{
			if (info.activityInfo != null && info.activityInfo.packageName != null)
				launchers.add(info.activityInfo.packageName);
		}

		return launchers;
	}
}
