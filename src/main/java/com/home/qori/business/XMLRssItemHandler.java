/*
 * Builds Track objects from RSS SAX events. startElement clears the text buffer, opens a Track on
 * each item tag and copies the enclosure's url and length attributes into it. endElement stores
 * the raw, untrimmed text of title, description, duration, author and pubDate, and adds the Track
 * to the list when its item closes. getRssItems returns the collected list.
 */
package com.home.qori.business;

import com.home.qori.models.Track;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects RSS items as tracks.
 * 
 */
public class XMLRssItemHandler extends DefaultHandler {

	public static final String ITEM_TAG = "item";
	public static final String TITLE_TAG = "title";
	public static final String LINK_TAG = "link";
	public static final String AUDIO_LINK_TAG = "enclosure";
	public static final String PUB_DATE_TAG = "pubDate";
	public static final String DESCRIPTION_TAG = "description";
	/**
	 * Matched against the qualified name, so the itunes prefix must appear as written, ignoring
	 * case.
	 */
	public static final String DURATION_TAG = "itunes:duration";
	public static final String AUTHOR_TAG = "author";

	public static final String URL_ATTR = "url";
	public static final String FILE_SIZE_ATTR = "length";

	private Track track;
	private StringBuilder tmp;

	private ArrayList<Track> tracks;

	public XMLRssItemHandler() {
		super();

		tracks = new ArrayList<Track>();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		tmp.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (this.track != null) {
			// Title and description end tags that come before the first item, such as a feed-level
			// title, are skipped because track is still null.
			if (name.equalsIgnoreCase(ITEM_TAG)) {
				tracks.add(this.track);
			} else if (name.equalsIgnoreCase(TITLE_TAG)) {
				track.setTitle(tmp.toString());
			} else if (name.equalsIgnoreCase(DESCRIPTION_TAG)) {
				track.setDescription(tmp.toString());
			} else if (name.equalsIgnoreCase(DURATION_TAG)) {
				track.setDuration(tmp.toString());
			} else if (name.equalsIgnoreCase(AUTHOR_TAG)) {
				track.setAuthor(tmp.toString());
			} else if (name.equalsIgnoreCase(PUB_DATE_TAG)) {
				track.setPubDate(tmp.toString());
			}
		}
	}

	public ArrayList<Track> getRssItems() {
		return this.tracks;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		this.tmp = new StringBuilder();

		if (name.equalsIgnoreCase(ITEM_TAG)) {
			track = new Track();
		} else if (name.equalsIgnoreCase(AUDIO_LINK_TAG)) {
			// The enclosure url is used as both the play path and the download path, and length is
			// kept as a string.
			track.setPath(attributes.getValue(URL_ATTR));
			track.setSize(attributes.getValue(FILE_SIZE_ATTR));
			
			track.setDownloadPath(attributes.getValue(URL_ATTR));
		}
	}

}
