/*
 * Carries the outcome of a clean pass: a result code from the constants below, the number of
 * processes killed and the bytes of memory released. It also derives a boost percentage from the
 * released memory.
 */
package com.bralaro.sdks.processengine;

import com.bralaro.sdks.processengine.utils.ProcessInfoHelper;

import java.util.Random;

//ProcessClean 清理时传递的数据结构
public class ProcessCleanModel {
	public static int UNKNOW = 0;  	// 未初始化状态
	public static int FAIL = 1;  		// 清理失败
	public static int TIMELIMIT = 2;  	// 有进程未清理,超时
	public static int ZERO_PROCESS = 3; // 无需要清理的进程
	public static int SUCCESS = 4;  	// 清理完成成功
	
	
	private int mResultCode = UNKNOW;
	public int getResultCode(){
		return mResultCode;
	}
	public void setResultCode(int code){
		mResultCode = code;
	}
	private int mKillProcessesCount;
	/**
	 * 成功回收进程数量
	 */
	public int getKillProcessesCount(){
		return mKillProcessesCount;
	}
	public void setKillProcessesCount(int nCount){
		mKillProcessesCount = nCount;
	}
	
	private long mReleaseMemory;
	/**
	 * 回收的内存数量
	 */
	public long getReleaseMemory(){
		return mReleaseMemory;
	}
	public void setReleaseMemory(long nMemory){
		mReleaseMemory = nMemory;
	}
	
	
	
	/**
	 * 获取加速百分比
	 * 
	 */
	public int getBoostRate() {
		//随机处理
		int randomPercent = new Random().nextInt(6);
    
		// Both values are shifted to whole MiB before dividing. For example, 600 MiB released of
		// 2048 MiB total gives about 0.29 and returns 29. A ratio of 0.2 or less, or above 1.0, is
		// replaced by 0.20 to 0.25, so the result is then about 20 to 25.
		float boostRate = (float)(getReleaseMemory() >> 20) / (ProcessInfoHelper.getTotalMemoryByte() >> 20);
		if (boostRate <= 0.2 || boostRate > 1.0){
			boostRate = (randomPercent / 100f) + 0.2f;
		}
		
	    return (int) (boostRate * 100);
	}
}
