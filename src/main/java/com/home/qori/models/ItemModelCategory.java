/*
 * Holds one wallpaper entry as parsed from the server list, the title from "title" and the image
 * from "image"; the image url is also the key of the wallpaper favourites.
 */
package com.home.qori.models;

/**
 * A category row: its title and image url.
 */
public class ItemModelCategory {

	private String categoryTitle;
	private String categoryImageurl;

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public String getCategoryImageurl() {
		return categoryImageurl;
	}

	public void setCategoryImageurl(String categoryImageurl) {
		this.categoryImageurl = categoryImageurl;
	}
}
