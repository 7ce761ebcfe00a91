/*
 * Parses an RSS stream with XMLRssItemHandler and returns its tracks.
 */
package com.home.qori.business;

import com.home.qori.models.Track;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Parser RSS XML.
 * 
 */
public class XMLRssItemParser {

	/**
	 * Returns an empty list when no item tags appear, and null when setup or parsing throws,
	 * because the list is read only after parse returns.
	 */
	public static ArrayList<Track> parse(InputStream inputStream) {
		ArrayList<Track> tracks = null;
		SAXParserFactory spf;

		try {
			spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// External entity features are turned off where the reader supports them, and
			// otherwise its defaults stay.
			try {
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser does not support these features; keep its defaults
			}

			XMLRssItemHandler handler = new XMLRssItemHandler();
			xmlReader.setContentHandler(handler);
			xmlReader.parse(new InputSource(inputStream));
			tracks = handler.getRssItems();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tracks;
	}

}
