/*
 * Lists the running app processes and cuts the list when a quick scan asks for fewer. It reports
 * the start, each kept process and the finish to the optional callback, all on the calling thread.
 * Each process first gets advice from its ini mark. Unless that mark white-lists it, it then
 * passes through the service, account and advice-keep filters in that order, each taking and
 * returning the running result. The ProcessInfo list is both returned and handed to onScanFinish.
 */
package com.bralaro.sdks.processengine.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaro.sdks.processengine.ProcessInfo;
import com.bralaro.sdks.processengine.ProcessSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One scan of the running processes: each is marked by the ini lists and passed through the
 * filters, which advise whether it may be cleaned. The SDK's own process and launchers are left
 * out.
 */
public class ProcessScanTask {
	private final Context mContext;
	private final ProcessSetting mSetting;
	private IProcessScan.IScanCallback mCallback;

	public ProcessScanTask(Context context, ProcessSetting setting) {
		this.mContext = context;
		this.mSetting = setting;
	}

	public void setCallback(IProcessScan.IScanCallback callback) {
		this.mCallback = callback;
	}

	public List<ProcessInfo> scan() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
		if (running == null) running = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		// For example, a quickCount of 10 with 25 running processes keeps the first 10; subList is
		// a view of the list, not a copy.
		if (mSetting != null && mSetting.scanType == ProcessSetting.SCANTYPE_QUICK && mSetting.quickCount > 0
				&& running.size() > mSetting.quickCount) {
			running = running.subList(0, mSetting.quickCount);
		}
		// onScanStart gets the count before processes are skipped, so it can be larger than the
		// number of onScanProgress calls.
		if (mCallback != null) mCallback.onScanStart(running.size());

		LauncherProcFilter launchers = new LauncherProcFilter(mContext);
		// The account filter comes after the service filter, so an app that holds an account is kept.
		List<ProcBaseFilter> filters = Arrays.asList(new ProcServiceFilter(mContext), new ProcAccountFilter(mContext),
				new ProcAdviceKeepFilter(mContext));
		List<ProcessInfo> results = new ArrayList<ProcessInfo>();
		for (ActivityManager.RunningAppProcessInfo rpi : running) {
			if (rpi.pkgList == null || rpi.pkgList.length == 0 || rpi.pid == android.os.Process.myPid()
					|| launchers.IsLauncherPkg(rpi.pkgList[0])) {
				continue;
			}
			ProcessInfo info = new ProcessInfo();
			info.pkgList.addAll(Arrays.asList(rpi.pkgList));
			info.pid = rpi.pid;
			info.uid = rpi.uid;
			info.oom = ProcessOOMInfo.GetProcessOOM(rpi.pid);

			ProcBaseFilter.FilterResult result = new ProcBaseFilter.FilterResult();
			int mark = IniManager.getInstance().getIniMark(rpi.pkgList[0]);
			// A mark of PROCESS_FILTERED becomes 2 and skips every filter; a mark of 0 starts as 0
			// (clean); any other mark starts as 1 (keep).
			result.cleanSuggest = mark == IniManager.PROCESS_FILTERED ? 2 : mark == 0 ? 0 : 1;
			if (result.cleanSuggest != 2) {
				for (ProcBaseFilter filter : filters) {
					result = filter.filter(rpi, result);
					// Advanced results pile up in the order the filters run.
					if (result.advResult != null) info.advanceInfo.add(result.advResult);
				}
			}
			info.cleanSuggest = result.cleanSuggest;
			info.cleanStrategy = result.cleanStrategy;
			results.add(info);
			if (mCallback != null) mCallback.onScanProgress(info);
		}
		if (mCallback != null) mCallback.onScanFinish(results);
		return results;
	}
}
