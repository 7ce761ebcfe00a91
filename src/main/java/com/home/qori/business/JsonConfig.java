package com.home.qori.business;

/**
 * The video that the detail screen shows and the category being browsed, set by the list that
 * opens them.
 */
public class JsonConfig {
	public static String VIDEO_ITEMIDD;
	public static String VIDEO_ITEMTITLE;
	public static String VIDEO_ITEMDESCRIPTION;
	public static String VIDEO_ITEMDURATION;
	public static String CATEGORY_TITLE;
	public static String CATEGORY_SEARCH;
}
