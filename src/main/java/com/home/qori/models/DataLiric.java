/*
 * Holds one lyric row for listing and display; cord and link have setters but no getters, so they
 * can be set here but not read back through this class.
 */
package com.home.qori.models;

/**
 * A row of the lyric table. cord is 1 when the text carries chords.
 */
public class DataLiric {

	/**
	 * The table's autoincrement key; TrackListFragment passes it as text to LiricShowFragment.
	 */
	private int id;
	private String title;
	private String artis;
	private String liric;
	private int cord;
	private String link;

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

	public String getArtis() {
		return artis;
	}

	public void setArtis(String artis) {
		this.artis = artis;
	}

	public String getLiric() {
		return liric;
	}

	public void setLiric(String liric) {
		this.liric = liric;
	}

	public void setCord(int cord) {
		this.cord = cord;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
