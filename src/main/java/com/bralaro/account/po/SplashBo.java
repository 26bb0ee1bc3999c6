package com.bralaro.account.po;

/**
 * A start page from /splash; a row of the local database. pictureUrl is the local copy of httpPictureUrl.
 */
public class SplashBo {
	private int id;
	private int status;
	private long startedAt;
	private long endedAt;
	private String title;
	private String pictureUrl;
	private String httpPictureUrl;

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

	public long getStartedAt() {
		return startedAt;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}

	public long getEndedAt() {
		return endedAt;
	}

	public void setEndedAt(long endedAt) {
		this.endedAt = endedAt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getHttpPictureUrl() {
		return httpPictureUrl;
	}

	public void setHttpPictureUrl(String httpPictureUrl) {
		this.httpPictureUrl = httpPictureUrl;
	}
}
