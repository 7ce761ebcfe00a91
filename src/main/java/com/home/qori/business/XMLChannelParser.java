/*
 * Parses a channel XML stream with XMLChannelHandler and returns its channels.
 */
package com.home.qori.business;

import com.home.qori.models.Channel;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parser for channel XML.
 * 
 */
public class XMLChannelParser {

	/**
	 * Returns an empty list when the document has no channel tags, and null when parser setup or
	 * parsing throws, because the list is read only after parse completes.
	 */
	public static ArrayList<Channel> parse(InputStream inputStream) {
		ArrayList<Channel> channels = null;
		SAXParserFactory spf;

		try {
			spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// Turning off external entities is tried but not required, and a reader that lacks the
			// feature keeps its defaults.
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features; keep its defaults
			}

			XMLChannelHandler handler = new XMLChannelHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(inputStream));
			channels = handler.getChannels();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return channels;
	}

}
