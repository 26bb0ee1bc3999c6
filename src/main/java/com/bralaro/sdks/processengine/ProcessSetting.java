/*
 * Carries the scan options handed to the engine. The constructor sets the defaults: normal scan,
 * quick count 0, last-app check off, abnormal-memory and cloud-control checks on, and an empty
 * extension list. ProcessScanFacede.convert overwrites four of these fields.
 */
package com.bralaro.sdks.processengine;

import java.util.ArrayList;

public class ProcessSetting {
	public static final int SCANTYPE_QUICK = 0;  //简版扫描，quickCount为扫描数量
	public static final int SCANTYPE_NORMAL = 1; //正常扫描

	
	public int scanType; //默认1：正常扫描
	public int quickCount ; //默认0，使用SCANTYPE_QUICK类型扫描时有效
	public boolean checkAbnormalMemory; //是否打开异常内存检查，默认开启
	public boolean checkCloudControl ; //是否打开内存管控，默认开启
	
	
	public ArrayList<String> scanExtensionList; //插件扫描列表
	public boolean checkLastApp; //是否打开最近使用应用检验，默认关闭

	public ProcessSetting(){
		scanType = ProcessSetting.SCANTYPE_NORMAL;
		quickCount = 0;
		checkLastApp = false;
		checkAbnormalMemory = true;
		checkCloudControl = true;
		scanExtensionList = new ArrayList<>();
	}

}
