package com.home.qori.models;

/**
 * A channel or song entry: its title, artist, lyric text (null when it has none) and the url
 * (or SoundCloud track id) it plays from.
 */
public class Channel {

	private String title;
	private String artist;
	private String lirik;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getLirik() {
		return lirik;
	}

	public void setLirik(String lirik) {
		this.lirik = lirik;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
