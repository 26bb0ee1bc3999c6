/*
 * Reads memory figures in bytes. Device total and available memory come from the ActivityManager
 * of the SDK's context, and the figure for a set of processes is the sum of their PSS.
 */
package com.bralaro.sdks.processengine.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.bralaro.sdks.game.BralaRoSDK;

import java.util.List;

/**
 * Memory figures of the device and of processes, in bytes.
 */
public class ProcessInfoHelper {

	private static ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager am = (ActivityManager) BralaRoSDK.getInstance().getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	public static long getTotalMemoryByte() {
		return memoryInfo().totalMem;
	}

	public static long getAvailableMemoryByte() {
		return memoryInfo().availMem;
	}

	/** The memory (total PSS) that the processes use together. */
	public static long getProcessMemory(ActivityManager am, List<Integer> pids) {
		int[] ids = new int[pids.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = pids.get(i);
		}
		long total = 0;
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(ids);
		if (infos != null) {
			for (Debug.MemoryInfo info : infos) {
				// getTotalPss is in kilobytes, so multiplying by 1024 gives bytes. The long
				// literal keeps the product from overflowing int: for example, 3,000,000 kB gives
				// 3,072,000,000 bytes.
				if (info != null) total += info.getTotalPss() * 1024L;
			}
		}
		return total;
	}
}
