/*
 * Parses an alert feed with SAX, using the handler itself as the content handler. parseInputStream
 * builds a namespace-aware parser and turns off external entities where the parser allows it. It
 * then parses the stream. startDocument resets the shared alerts list, and startElement appends
 * one alert per matching element, so the list returned holds the alerts in document order.
 */
package com.belvirio.tcat.xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that builds one alert per element whose local name is "item", reading its fields
 * from attributes.
 */
public class AlertParser extends DefaultHandler {
	/**
	 * Replaced by a fresh list at each document start, so lists returned earlier are not touched
	 * by later parses. One instance cannot run two parses at once, because both would share this
	 * field.
	 */
	ArrayList<TcatSystemAlert> alerts;
	
	public AlertParser(){

	}
	
	public ArrayList<TcatSystemAlert> parseInputStream(InputStream is)
			throws SAXException, IOException {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which startElement matches on; without it
		// localName may be empty and no alert would be built.
		spf.setNamespaceAware(true);
		SAXParser saxParser = null;
		try {
			saxParser = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Parser creation failed (already printed), so an empty list is returned instead of
		// throwing.
		if(saxParser == null)
			return new ArrayList<TcatSystemAlert>();
		
		XMLReader xmlReader = saxParser.getXMLReader();
		// Keep external entities from being resolved
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// Parser doesn't support these features; parse anyway
		}
		xmlReader.setContentHandler(this);
        xmlReader.parse(new InputSource(is));
		
		return alerts;
	}
	
	// parse helpers
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
        alerts = new ArrayList<TcatSystemAlert>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		System.out.println(qName);
		// Only the local name is compared, so a prefixed element such as x:item also counts.
		if(localName.equals("item")) {
			TcatSystemAlert alert = new TcatSystemAlert();
			alert.description = attributes.getValue("description");
			try {
				// A missing link attribute gives null, which the URL constructor rejects with
				// MalformedURLException, so the alert falls back to the site's home URL.
				alert.link = new URL(attributes.getValue("link"));
			} catch (MalformedURLException e) {
				try {
					alert.link = new URL("http://tcat.nextinsight.com");
				} catch (MalformedURLException e2) {
					alert.link = null;
				}
			}
			alert.title = attributes.getValue("title");
			// A missing pubDate or one not in ISO-8601 form leaves this alert undated.
			String pubDate = attributes.getValue("pubDate");
			try {
				alert.published = pubDate == null ? null : DateTime.parse(pubDate);
			} catch (IllegalArgumentException e) {
				alert.published = null;
			}
			alerts.add(alert);
		}
	}
}
