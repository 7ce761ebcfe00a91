/*
 * Plain holder in which each field has a getter and a setter. Nothing is parsed or checked, so
 * duration and playback count stay strings that callers must convert themselves.
 */
package com.home.qori.models;

/**
 * A SoundCloud search result: duration in milliseconds as text, tumbnail the artwork url.
 */
public class TrackSoundCloud {

	private String name;
	/**
	 * Milliseconds as text; for example "215000", parsed and divided by 1000, is 215 seconds, or 3
	 * min 35 s.
	 */
	private String duration;
	private String tumbnail;
	private String uploader;
	private String playbackCount;
	/**
	 * Null until set; only the setter fills it.
	 */
	private String streamingUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTumbnail() {
		return tumbnail;
	}

	public void setTumbnail(String tumbnail) {
		this.tumbnail = tumbnail;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getPlaybackCount() {
		return playbackCount;
	}

	public void setPlaybackCount(String playbackCount) {
		this.playbackCount = playbackCount;
	}

	public String getStreamingUrl() {
		return streamingUrl;
	}

	public void setStreamingUrl(String streamingUrl) {
		this.streamingUrl = streamingUrl;
	}
}
