/*
 * Defines scan-type bit flags that callers combine with bitwise OR. Each helper tests a single
 * bit, so a value of 0x12 makes both helpers return true.
 */
package com.bralaro.sdks.processengine.middileware;

public class ProcessScanDefine {
	
	/**
	 * With no bits set, both helpers return false.
	 */
	public static final int SCANTYPE_UNKNOW  = 0x0;				//空扫描
	public static final int SCANTYPE_SIMPLETYPE = 0x1;			//简单的扫描
	public static final int SCANTYPE_HASSERVICECOUNT = 0x2;		//需要扫描service
	public static final int SCANTYPE_UNCHECK_LAST_RUNNING_APP = 0x10;	//忽略最近使用的app
	
	public static boolean isNeedScanService(int scantype){
		if ((scantype & SCANTYPE_HASSERVICECOUNT) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean isLastAppIgnore(int scantype){
		if ((scantype & SCANTYPE_UNCHECK_LAST_RUNNING_APP) != 0){
			return true;
		}else{
			return false;
		}
	}
}
