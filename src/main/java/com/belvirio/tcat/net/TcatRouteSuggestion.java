package com.belvirio.tcat.net;

/** A data class representing the information returned from
 * tcat.nextinsight.com in response to a POST request.
 *
 */
public class TcatRouteSuggestion {
	/**
	 * The suggestion's text as the page shows it.
	 */
	public String description;
}
