package com.belvirio.tcat.xml;

import java.net.URL;

import org.joda.time.DateTime;

/**
 * A data class representing a segment of tcat's rss system alert broadcasts.
 */
public class TcatSystemAlert {
	/**
	 * AlertParser uses the site root when the feed's link is missing or malformed.
	 */
	public URL link;
	public String title;
	public DateTime published;
	public String description;
}
