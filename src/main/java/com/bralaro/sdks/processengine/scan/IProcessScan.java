/*
 * Declares the scanner contract: a setup call taking a context and ProcessSetting, a blocking scan
 * that returns the ProcessInfo list, and a callback scan that reports start, each process and the
 * final list, plus teardown and stop calls.
 */
package com.bralaro.sdks.processengine.scan;

import android.content.Context;

import com.bralaro.sdks.processengine.ProcessInfo;
import com.bralaro.sdks.processengine.ProcessSetting;

import java.util.List;

public interface IProcessScan {
	public interface IScanCallback {
		public void onScanStart(int taskId);
		public void onScanProgress(final ProcessInfo process);
		public void onScanFinish(List<ProcessInfo> listProcess);
	}
	
	boolean initialize(Context context, ProcessSetting setting);
	void uninitialize();
	List<ProcessInfo> scanSync();
	void scan(IScanCallback callback);
	void setScanSetting(final ProcessSetting setting);
	void notifyStop();
}
