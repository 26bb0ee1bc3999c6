package com.bralaro.sdks.processengine;

import java.util.ArrayList;
import java.util.List;

/**
 * One running process as the scan saw it, with what the filters advise.
 * cleanSuggest: 0 clean (checked), 1 keep (unchecked), 2 white list (not shown).
 */
public class ProcessInfo {
	public List<String> pkgList = new ArrayList<String>();
	public int pid;
	public int uid;
	public int oom;
	public int cleanSuggest;
	public int cleanStrategy;
	public List<ProcessAdvInfo> advanceInfo = new ArrayList<ProcessAdvInfo>();
}
