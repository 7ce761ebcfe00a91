package com.home.qori.confs;

/**
 * Names of the extras that carry tracks between screens and services, and the charset that
 * XMLFeedTask reads remote XML with.
 */
public class constants {
	/** A Serializable ArrayList of DataMp3 (or, to the downloader, one DataMp3). */
	public static final String TRACKS_KEY = "tracks";
	/** true when the tracks come with their own lyrics. */
	public static final String LIRIK_KEY = "lirik";
	/** One DataMp3 handed to the downloader. */
	public static final String INDEX_KEY = "index";
	public static final String STREAM_READER_CHARSET = "UTF-8";
}
