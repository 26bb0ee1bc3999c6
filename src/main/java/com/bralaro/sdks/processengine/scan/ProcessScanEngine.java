/*
 * Runs process scans through one ProcessScanTask, which initialize builds from the given context
 * and settings. initialize must run before scan or scanSync, because mTask stays null until then.
 * scan gives the callback to the task and runs it on a new thread, while scanSync runs it on the
 * caller's thread and returns its list. setScanSetting rebuilds the task only if one exists
 * already.
 */
package com.bralaro.sdks.processengine.scan;

import android.content.Context;

import com.bralaro.sdks.processengine.ProcessInfo;
import com.bralaro.sdks.processengine.ProcessSetting;

import java.util.List;

public class ProcessScanEngine implements IProcessScan {
	private Context mContext = null;
	private ProcessSetting mSettings = null;
	private ProcessScanTask mTask = null;

	public ProcessScanEngine() {

	}

	@Override
	public boolean initialize(Context ctx, ProcessSetting settings) {
		this.mContext = ctx;
		this.mSettings = settings;

		// The task keeps the settings passed here; setScanSetting later gives it a new task.
		mTask = new ProcessScanTask(this.mContext, this.mSettings);
		return false;
	}

	@Override
	public void uninitialize() {
		// mTask is kept, so later scans still use the task that was built earlier.
		mContext = null;
		mSettings = null;
	}

	private class ScanThread extends Thread {
		public ScanThread() {

		}

		@Override
		public void run() {
			runImpl();
		}

		public void runImpl() {
			// The returned list is dropped here, so an asynchronous caller gets results through
			// the callback set in scan.
			mTask.scan();
		}
	}

	@Override
	public void scan(IScanCallback callback) {
		mTask.setCallback(callback);
		// Each call starts its own thread, and no reference to it is kept.
		ScanThread thread = new ScanThread();
		thread.start();
	}

	@Override
	public List<ProcessInfo> scanSync() {
		return mTask.scan();
	}

	@Override
	public void notifyStop() {

	}

	@Override
	public void setScanSetting(ProcessSetting settings) {
		this.mSettings = settings;
		if (mTask != null) mTask = new ProcessScanTask(this.mContext, settings);
	}
}
