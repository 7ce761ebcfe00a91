package com.home.qori.models;

/**
 * A category from the app's settings: its title, the path it searches for and its image url.
 */
public class ListCategory {

	private String title;
	private String path;
	private String urlImage;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}
}
