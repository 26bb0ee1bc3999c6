/*
 * Holds one scroll ad as plain fields with getters and setters. Nothing here validates ranges or
 * converts units, so callers must apply the timing, level and recharge rules themselves.
 */
package com.bralaro.account.po;

/**
 * A scroll ad from /splash/roll; a row of the local database. Times in seconds.
 */
public class PopupBo {
	private int id;
	private int status;
	/**
	 * create_at, started_at and ended_at are in seconds. A check such as started_at <= now <=
	 * ended_at needs now = System.currentTimeMillis() / 1000.
	 */
	private long create_at;
	private long started_at;
	private long ended_at;
	private String title;
	private String content;
	private String openType;
	private String url;
	/**
	 * The recharge bounds are Strings, so they must be parsed before any numeric comparison.
	 * Compared as text, "100" sorts before "20".
	 */
	private String rechargeMin;
	private String rechargeMax;
	private int accountType;
	/**
	 * Every int field from frequency to times defaults to 0 when unset.
	 */
	private int frequency;
	private int onlineTime;
	/**
	 * Nothing here enforces minLevel <= maxLevel.
	 */
	private int minLevel;
	private int maxLevel;
	private int times;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreate_at() {
		return create_at;
	}

	public void setCreate_at(long create_at) {
		this.create_at = create_at;
	}

	public long getStarted_at() {
		return started_at;
	}

	public void setStarted_at(long started_at) {
		this.started_at = started_at;
	}

	public long getEnded_at() {
		return ended_at;
	}

	public void setEnded_at(long ended_at) {
		this.ended_at = ended_at;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRechargeMin() {
		return rechargeMin;
	}

	public void setRechargeMin(String rechargeMin) {
		this.rechargeMin = rechargeMin;
	}

	public String getRechargeMax() {
		return rechargeMax;
	}

	public void setRechargeMax(String rechargeMax) {
		this.rechargeMax = rechargeMax;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setOnlineTime(int onlineTime) {
		this.onlineTime = onlineTime;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
