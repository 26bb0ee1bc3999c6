/*
 * Holds one inbox entry as plain fields with getters and setters. Nothing here checks or converts
 * a value, so each field holds exactly what the caller set.
 */
package com.bralaro.account.po;

/**
 * A message or notice in the account centre's inbox; a row of the local database.
 * Type "1" message, "2" notice, "3" level message; read is "0" or "1"; times in seconds.
 */
public class AccountMessageBo {
	/**
	 * id and messageId are separate fields of different types; setting one leaves the other
	 * unchanged.
	 */
	private int id;
	private String userId;
	/**
	 * type is a String holding "1", "2" or "3", while messageType is a separate int; the two are
	 * not kept in step here.
	 */
	private String type;
	private int messageType;
	private String messageId;
	private String title;
	private String content;
	/**
	 * read is a String, so test it with "1".equals(read), not ==, and not as a boolean.
	 */
	private String read;
	/**
	 * time and endTime are in seconds, so divide System.currentTimeMillis() by 1000 before
	 * comparing against them.
	 */
	private long time;
	private long endTime;
	private String createdAtStr;
	/**
	 * openType and openUrl are kept as given, with no check that they agree.
	 */
	private String openType;
	private String openUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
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

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCreatedAtStr(String createdAtStr) {
		this.createdAtStr = createdAtStr;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}
}
