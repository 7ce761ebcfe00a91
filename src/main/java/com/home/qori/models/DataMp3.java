/*
 * Plain holder of a track's text fields and three int flags. Every field is private behind a
 * setter, and all of them except format and mtime also have a getter, so those two can be written
 * but not read back through this class.
 */
package com.home.qori.models;

import java.io.Serializable;

/**
 * One playable track. It travels in intents and broadcasts as a Serializable list, and TrackDal
 * stores it in the _track table. bookmark and downloaded are 1 or 0; tagLirik is the id of the track's
 * lyric in the lyric table, -1 when none is linked.
 */
public class DataMp3 implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable across rebuilds as long as the
	 * fields stay compatible; changing it makes lists serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	/**
	 * When a scanned file has no title tag, TrackListFragment sets both name and title to the file
	 * name.
	 */
	private String name;
	private String link;
	private String path;
	private String downloadPath;
	private String imageLink;
	/**
	 * For scanned files TrackListFragment replaces a null uploader with empty text, so the player
	 * gets a string rather than null.
	 */
	private String uploader;
	private String playBackCount;
	private String textLirik;
	private String length;
	private String size;
	private String format;
	private String mtime;
	/**
	 * A newly constructed track has tagLirik, bookmark and downloaded all at 0, so -1 must be set
	 * explicitly to mean that no lyric is linked.
	 */
	private int tagLirik;
	private int bookmark;
	private int downloaded;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getPlayBackCount() {
		return playBackCount;
	}

	public void setPlayBackCount(String playBackCount) {
		this.playBackCount = playBackCount;
	}

	public String getTextLirik() {
		return textLirik;
	}

	public void setTextLirik(String textLirik) {
		this.textLirik = textLirik;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public int getTagLirik() {
		return tagLirik;
	}

	public void setTagLirik(int tagLirik) {
		this.tagLirik = tagLirik;
	}

	public int getBookmark() {
		return bookmark;
	}

	public void setBookmark(int bookmark) {
		this.bookmark = bookmark;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
}
