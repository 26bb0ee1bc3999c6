/*
 * Listener for scan results. ProcessScanFacede calls notifyScanProcessItem once per merged process
 * model. It then calls notifyScanProcessFinish once, even when no model was produced.
 */
package com.bralaro.sdks.processengine.middileware;

import com.bralaro.sdks.processengine.ProcessModel;

public interface IProcessScanNotify {
	
	//真实显示
	public final static int SCAN_PROCESS_RESULT_TYPE_REAL_SHOW = 1;
	
	//快速显示
	public final static int SCAN_PROCESS_RESULT_TYPE_QUICK_SHOW = 2;
	
	//处于白名单
	public final static int SCAN_PROCESS_RESULT_TYPE_WHITELIST = 3;
	
	public void notifyScanProcessItem(ProcessModel psm);
	public void notifyScanProcessFinish();
}
