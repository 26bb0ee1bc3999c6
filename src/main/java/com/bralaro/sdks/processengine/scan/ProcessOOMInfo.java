package com.bralaro.sdks.processengine.scan;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * A process's out-of-memory adjustment, on the oom_score_adj scale (-1000 to 1000).
 */
public class ProcessOOMInfo {
	/** The lowest adjustment of a cached background process. */
	public static final int CACHED_APP_MIN_ADJ = 900;

	/** The process's oom_score_adj, or -1 when it can't be read. */
	public static int GetProcessOOM(int pid) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/oom_score_adj"));
			try {
				return Integer.parseInt(reader.readLine().trim());
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			return -1;
		}
	}
}
