/*
 * Every field has a setter and none has a getter, so nothing outside the class can read back what
 * is set.
 */
package com.home.qori.models;

/**
 * An RSS item, filled by XMLRssItemHandler.
 */
public class Track {

	/**
	 * Each field starts null and keeps whatever text it is given; duration, size and pubDate are
	 * not parsed.
	 */
	private String title;
	private String description;
	private String duration;
	private String author;
	private String pubDate;
	private String path;
	private String size;
	private String downloadPath;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
