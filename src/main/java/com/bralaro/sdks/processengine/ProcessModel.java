/*
 * Holds what the clean knows of one app: the processes, out-of-memory adjustments and service
 * components gathered for it, its memory, whether it is checked and how it may be stopped. It is
 * filled through setters and adders and read back through a few getters. getPidList hands out the
 * live list, so a caller that changes it changes the model. The inner object is an opaque
 * attachment that cleanInnerObject drops.
 */
package com.bralaro.sdks.processengine;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * One app that the clean shows and may kill: its processes, services and memory (bytes).
 */
public class ProcessModel {

	/**
	 * Each model starts at NORMAL until setKillLevel changes it.
	 */
	public enum KILL_LEVEL {
		/** The app can be stopped like any background app. */
		NORMAL,
		/** A foreground service that only root could stop. */
		WITH_ROOT
	}

	/** 4 system app, 2 normal app. */
	public int type;

	private String pkgName;
	private int uid;
	private int appFlags;
	/**
	 * pidList and oomList are filled separately by addPid and addOOM; nothing here ties an entry
	 * of one to an entry of the other, so they line up only if callers add them in the same order.
	 */
	private final List<Integer> pidList = new ArrayList<Integer>();
	private final List<Integer> oomList = new ArrayList<Integer>();
	private final List<ComponentName> servComponents = new ArrayList<ComponentName>();
	private boolean checked;
	private int cleanStrategy;
	private Object innerObject;
	private KILL_LEVEL killLevel = KILL_LEVEL.NORMAL;
	private int servicesCount;
	private long recentestlastActivityTime;
	/**
	 * In bytes, the same unit that ProcessInfoHelper.getProcessMemory returns.
	 */
	private long memory;
	private boolean needCheckFlexibleWhiteList;
	private int flexibleWhiteListStatus;
	private boolean abnormal;
	private boolean memoryCheckEx;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setAppFlags(int appFlags) {
		this.appFlags = appFlags;
	}

	public void addPid(int pid) {
		pidList.add(pid);
	}

	public List<Integer> getPidList() {
		return pidList;
	}

	public void addOOM(int oom) {
		oomList.add(oom);
	}

	public void addServComponent(ComponentName component) {
		servComponents.add(component);
	}


	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCleanStrategy(int cleanStrategy) {
		this.cleanStrategy = cleanStrategy;
	}

	public Object getInnerObject() {
		return innerObject;
	}

	public void SetInnerObject(Object innerObject) {
		this.innerObject = innerObject;
	}

	public void cleanInnerObject() {
		innerObject = null;
	}


	public void setKillLevel(KILL_LEVEL killLevel) {
		this.killLevel = killLevel;
	}

	public void setServicesCount(int servicesCount) {
		this.servicesCount = servicesCount;
	}

	public void setRecentestlastActivityTime(long time) {
		this.recentestlastActivityTime = time;
	}

	public long getMemory() {
		return memory;
	}

	public void setMemory(long memory) {
		this.memory = memory;
	}

	/**
	 * Sets the status together with the flag; the one-argument overload changes only the flag and
	 * leaves the status as it was.
	 */
	public void setNeedCheckFlexibleWhiteList(boolean need, int status) {
		this.needCheckFlexibleWhiteList = need;
		this.flexibleWhiteListStatus = status;
	}

	public void setNeedCheckFlexibleWhiteList(boolean need) {
		this.needCheckFlexibleWhiteList = need;
	}

	public void setAbnormal(boolean abnormal) {
		this.abnormal = abnormal;
	}

	public void setMemoryCheckEx(boolean memoryCheckEx) {
		this.memoryCheckEx = memoryCheckEx;
	}
}
