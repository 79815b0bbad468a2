package com.belvirio.tcat.net;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** A static class that grabs and parses suggestions from the website
 * tcat.nextinsight.com.
 *
 */
public final class TcatRouteWebResponseParser {

	/** Makes a POST request to tcat.nextinsight.com and parses the returned
	 * html page.
	 * 
	 * @param request The information required to make a request to the
	 * website.
	 * @return A list of suggestions.
	 * @throws IOException If the request fails.
	 */
	public static ArrayList<TcatRouteSuggestion>
	getRouteSuggestions(TcatRouteRequest request) throws IOException {
		HttpPost req =
				request.toPostRequest();
		ArrayList<TcatRouteSuggestion> out =
				new ArrayList<TcatRouteSuggestion>();
		
		// Execute the request
		CloseableHttpClient httpClient = HttpClients.createDefault();

		String responsePage;
		try {
			// Network or protocol failures surface as IOException to the caller.
			HttpResponse response = httpClient.execute(req);
			HttpEntity entity = response.getEntity();
			// This reads the whole body into memory, using the charset from Content-Type, or
			// ISO-8859-1 when none is given.
			responsePage = EntityUtils.toString(entity);
		} finally {
			// Closing the client releases its connections.
			httpClient.close();
		}
			
        System.out.println(responsePage);
        
        // Using the JSoup html library to parse the page
        Document doc = Jsoup.parse(responsePage);
        // One suggestion per entry of the page's suggestion column.
        for (Element element : doc.select("#leftColSub > *")) {
            TcatRouteSuggestion suggestion = new TcatRouteSuggestion();
            suggestion.description = element.text();
            out.add(suggestion);
        }
        
		return out;
	}
	
	/**
	 * The class holds only static methods and is never instantiated.
	 */
	private TcatRouteWebResponseParser() {}
}
