/*
 * Holds the form values for a route-planner query and turns them into a URL-encoded POST form.
 * Callers fill it through the nested Builder, whose chained setters write straight into one
 * private instance; stops become their stopid and the day becomes day.toSundayBasedOrdinal().
 * toPostRequest then sends a fixed set of blank or constant fields together with the stored
 * values.
 */
package com.belvirio.tcat.net;

import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/** A data class representing the information used to construct a POST request
 * to tcat.nextinsight.com.
 *
 */
public class TcatRouteRequest {
	/**
	 * Stop ids taken from Stop.stopid, sent as the "start" and "end" fields.
	 */
	public int start, end;
	/**
	 * Both flags are sent inverted: true becomes "0" and false becomes "1", so departAfter=true
	 * gives departure=0 and am=false gives startampm=1.
	 */
	public boolean departAfter, am;
	/**
	 * Sent verbatim with no range check; setTime(9, 5) gives starthours=9 and startminutes=5.
	 */
	public int hour, minute;
	public int day;
	
	/**
	 * Defaults apply unless setMaxTransfers is called; radius has no Builder setter, so it stays
	 * 0.25 (sent as "0.25") unless the public field is changed on the built request.
	 */
	public int maxTransfers = 2;
	public double radius = 0.25;

	/**
	 * Private, so instances come only from Builder.
	 */
	private TcatRouteRequest(){
		
	}
	
	/** Converts this request to a http post request to tcat.nextinsight.com.
	 * 
	 * @return the http request, or null on error.
	 */
	public HttpPost toPostRequest() {
		// The system property tcat.planner.url points the request at another planner.
		HttpPost httpPost = new HttpPost(System.getProperty("tcat.planner.url",
				"http://tcat.nextinsight.com/index.php"));
		// Pairs are encoded into the body in the order they are added.
		List<NameValuePair> nvps = new ArrayList <NameValuePair>();
		nvps.add(new BasicNameValuePair("wml", ""));
		nvps.add(new BasicNameValuePair("addr0", ""));
		nvps.add(new BasicNameValuePair("lat0", ""));
		nvps.add(new BasicNameValuePair("lon0", ""));
		nvps.add(new BasicNameValuePair("addrD", ""));
		nvps.add(new BasicNameValuePair("latD", ""));
		nvps.add(new BasicNameValuePair("lonD", ""));
		nvps.add(new BasicNameValuePair("origin", ""));
		nvps.add(new BasicNameValuePair("destination", ""));
		nvps.add(new BasicNameValuePair("search", "search"));
		nvps.add(new BasicNameValuePair("fulltext", ""));
		nvps.add(new BasicNameValuePair("radius0", ""));
		nvps.add(new BasicNameValuePair("radiusD", ""));
		nvps.add(new BasicNameValuePair("addressid1", ""));
		nvps.add(new BasicNameValuePair("addressid2", ""));
		nvps.add(new BasicNameValuePair("start", Integer.toString(start)));
		nvps.add(new BasicNameValuePair("end", Integer.toString(end)));
		nvps.add(new BasicNameValuePair("day", Integer.toString(day)));
		nvps.add(new BasicNameValuePair("departure", departAfter?"0":"1"));
		nvps.add(new BasicNameValuePair("starthours", Integer.toString(hour)));
		nvps.add(new BasicNameValuePair("startminutes", Integer.toString(minute)));
		nvps.add(new BasicNameValuePair("startampm", am?"0":"1"));
		nvps.add(new BasicNameValuePair("customer", "1"));
		nvps.add(new BasicNameValuePair("sort", "1"));
		nvps.add(new BasicNameValuePair("transfers", Integer.toString(maxTransfers)));
		nvps.add(new BasicNameValuePair("addr", ""));
		nvps.add(new BasicNameValuePair("city", "Ithaca"));
		nvps.add(new BasicNameValuePair("radius", Double.toString(radius)));
		
		// UrlEncodedFormEntity uses its default charset; if that encoding is unsupported, the
		// method returns null and callers must check for it.
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nvps));
		} catch (UnsupportedEncodingException e) {
			httpPost = null;
		}
		
		return httpPost;
	}
	
	public static class Builder {
		private TcatRouteRequest out;
		public Builder() {
			// Each Builder owns exactly one request. build() hands back that same object without
			// copying it, so setter calls made after build() also change the request that was
			// already returned.
			out = new TcatRouteRequest();
		}
		
		public Builder setStart(Stop start) {
			// A null Stop throws NullPointerException here.
			this.out.start = start.stopid;
			return this;
		}
		
		public Builder setEnd(Stop end) {
			this.out.end = end.stopid;
			return this;
		}
		
		public Builder setDay(DayOfWeek day) {
			this.out.day = day.toSundayBasedOrdinal();
			return this;
		}
		
		public Builder setDepartAfter(boolean departAfter) {
			this.out.departAfter = departAfter;
			return this;
		}
		
		public Builder setTime(int hours, int minute) {
			this.out.hour = hours;
			this.out.minute = minute;
			return this;
		}
		
		public Builder setAM(boolean am) {
			this.out.am = am;
			return this;
		}
		
		public Builder setMaxTransfers(int maxTransfers) {
			this.out.maxTransfers = maxTransfers;
			return this;
		}
		
		public TcatRouteRequest build() {
			return out;
		}
	}
}
