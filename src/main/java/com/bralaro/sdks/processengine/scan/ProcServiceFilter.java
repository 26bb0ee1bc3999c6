/*
 * Decides whether a running process should be suggested for automatic cleaning because none of its
 * packages runs a service. The constructor takes one snapshot of up to 256 running services, and
 * every filter call checks against that same snapshot. Only packages that IniManager marks with
 * its flexible white-list value are matched. If none of those packages runs a service and the
 * process's OOM adjustment is in the cached range, the result gets a clean strategy and the
 * ProcessAdvInfo.UNUESD_SERVICE advice.
 */
package com.bralaro.sdks.processengine.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.processengine.ProcessAdvInfo;

import java.util.ArrayList;
import java.util.List;

public class ProcServiceFilter extends ProcBaseFilter {
	private static final int MAX_SCAN_SERVICE = 256;
	private List<ActivityManager.RunningServiceInfo> mServiceList = null;
	public ProcServiceFilter(Context ctx) {
		super(ctx);
		ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		mServiceList = am.getRunningServices(MAX_SCAN_SERVICE);
	}
	
	@Override
	public FilterResult filter(ActivityManager.RunningAppProcessInfo rpi, FilterResult currentResult) {
		FilterResult result = new FilterResult(currentResult);
		if(rpi.pkgList == null || mServiceList ==null || mServiceList.size() == 0)
			return result;
		
		ArrayList<String> checkList = new ArrayList<String>();
		for(String pkgName : rpi.pkgList) {
			// Packages with any other flexible value are skipped; if none qualify, the result is
			// returned unchanged.
			if(IniManager.getInstance().getFlexibleValue(pkgName) == IniManager.PROCESS_FLEXIBLE_WHITE_LIST)
				checkList.add(pkgName);
		}
		
		if(checkList.size() == 0)
			return result;

		int serviceCount = 0;
		for ( ActivityManager.RunningServiceInfo serviceInfo : mServiceList ){
			for(String pkgName : checkList) {
				// Package names are compared ignoring case, and the break stops the scan once one
				// package matches, so each service adds at most one to the count.
				if(pkgName.equalsIgnoreCase(serviceInfo.service.getPackageName())) {
					serviceCount++;
					break;
				}
			}
		}

		// A cached process whose packages run no service is suggested for automatic cleaning
		if(serviceCount == 0) {
			// Example: a process whose packages have no running services and whose adjustment is
			// at least CACHED_APP_MIN_ADJ gets these values.
			if( ProcessOOMInfo.GetProcessOOM(rpi.pid) >= ProcessOOMInfo.CACHED_APP_MIN_ADJ) {
				result.cleanSuggest = 0;
				result.cleanStrategy = 1;
				result.advResult = new ProcessAdvInfo();
				result.advResult.description = ProcessAdvInfo.UNUESD_SERVICE;
				result.advResult.status = 1;
			}
		}
		return result;
	}
	
}
