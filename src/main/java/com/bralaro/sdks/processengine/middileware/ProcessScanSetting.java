/*
 * Holds the options for one process scan as public fields that a caller fills in before passing
 * the object on. FromType takes one of the FROM_TYPE codes, numbered 0 to 9.
 */
package com.bralaro.sdks.processengine.middileware;

public class ProcessScanSetting {

	/**
	 * FromType takes FROM_TYPE_UNKNOWN's value, 0, when each instance is built. Of the boolean
	 * options, only NeedSupportFlexibleWhiteList starts true.
	 */
	public static int  FROM_TYPE_UNKNOWN           = 0;
	public static int  FROM_TYPE_MAINPAGE          = 1;
	public static int  FROM_TYPE_ONETAP            = 2;
	public static int  FROM_TYPE_WIDGET            = 3;
	public static int  FROM_TYPE_FLOAT             = 4;
	public static int  FROM_TYPE_OUTER             = 5;
	public static int  FROM_TYPE_SCREENOFF         = 6;
	public static int  FROM_TYPE_LONGTIME_USELESS  = 7;
	public static int  FROM_TYPE_JUNK_STANDARD     = 8;
	public static int  FROM_TYPE_CPU_NORMAL        = 9;

	// 扫描方式
	public int ScanType          = 0; 
	
	// 扫描过程是否需要返回精确内存
	public boolean EnabledGetMemmory = false;
	
	// 是否需要检查内存异常进程
	public boolean NeedCheckMemoryAbnormal = false;
	
	// 此次扫描由哪个入口发起
	public int FromType = FROM_TYPE_UNKNOWN;
		
	// 是否需要支持弹性白名单
	public boolean NeedSupportFlexibleWhiteList = true; 
	
	// 是否需要检查内存优化控制程序
	public boolean NeedCheckMemoryControlerEx = false;
	
	// 是否需要隐藏所有已经在列表中的App
	public boolean NeedHideAllCheckedApp = false;
}
