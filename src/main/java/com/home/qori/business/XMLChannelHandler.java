/*
 * Turns SAX events into a list of Channel objects. startElement clears the shared text buffer and,
 * on a channel tag, creates a Channel from its url attribute. characters fills the buffer, and
 * endElement copies the trimmed, cleaned text into the current channel's title, lyrics or artist,
 * or adds the channel to the list when its tag closes. Callers read the list through getChannels
 * after parsing ends.
 */
package com.home.qori.business;

import com.home.qori.models.Channel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects channels.
 * 
 */
public class XMLChannelHandler extends DefaultHandler {

	public static final String CHANNEL_TAG = "channel";
	public static final String URL_ATTR = "url";
	public static final String TITLE_TAG = "title";
	public static final String LIRIKS = "lyrics";
	public static final String ARTIST = "artist";

	private Channel channel;
	/**
	 * Holds the text seen since the latest start tag, so for <title> A </title> it holds " A "
	 * when the end tag arrives.
	 */
	private StringBuilder tmp;

	private ArrayList<Channel> channels;

	public XMLChannelHandler() {
		super();

		channels = new ArrayList<Channel>();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		this.tmp.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// End tags seen before the first channel tag are ignored.
		if (this.channel != null) {
			// Tag names are matched, ignoring case, against the qualified name that SAX passes.
			if (name.equalsIgnoreCase(CHANNEL_TAG)) {
				channels.add(this.channel);
			} else if (name.equalsIgnoreCase(TITLE_TAG)) {
				this.channel.setTitle(JsonUtils.cleanDataXml(tmp.toString()
						.trim()));
			}
			else if (name.equalsIgnoreCase(LIRIKS)) {
				this.channel.setLirik(JsonUtils.cleanDataXml(tmp.toString()
						.trim()));
			}
			else if (name.equalsIgnoreCase(ARTIST)) {
				this.channel.setArtist(JsonUtils.cleanDataXml(tmp.toString()
						.trim()));
			}
		}
	}

	public ArrayList<Channel> getChannels() {
		return this.channels;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		this.tmp = new StringBuilder();

		if (name.equalsIgnoreCase(CHANNEL_TAG)) {
			channel = new Channel();
			channel.setUrl(attributes.getValue(URL_ATTR));
		}

	}

}
