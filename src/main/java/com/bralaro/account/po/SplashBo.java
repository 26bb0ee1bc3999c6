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

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStartedAt(long startedAt) {
		this.startedAt = startedAt;
	}

	public void setEndedAt(long endedAt) {
		this.endedAt = endedAt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setHttpPictureUrl(String httpPictureUrl) {
		this.httpPictureUrl = httpPictureUrl;
	}
}
