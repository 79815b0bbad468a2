/*
 * Checks the network side with fixed input: AlertParser on an inline feed, the POST form that
 * TcatRouteRequest builds, and TcatRouteWebResponseParser against the local TripPlannerServer.
 * request() gives the trip the last two tests share: stop 101 to 201 on WEDNESDAY, depart after
 * 10:30 AM, at most one transfer. The last test sets tcat.planner.url before the call, then clears
 * it and stops the server in finally, so neither outlives the test.
 */
package com.belvirio.tcat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.xml.AlertParser;
import com.belvirio.tcat.xml.TcatSystemAlert;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import planner.TripPlannerServer;

/** System alerts, the trip planner's form and its route suggestions. */
public class TcatWebTest {
    private static TcatRouteRequest request() {
        Stop start = new Stop();
        start.stopid = 101;
        Stop end = new Stop();
        end.stopid = 201;
        return new TcatRouteRequest.Builder().setStart(start).setEnd(end).setDay(DayOfWeek.WEDNESDAY)
                .setDepartAfter(true).setTime(10, 30).setAM(true).setMaxTransfers(1).build();
    }

    @Test
    public void alertsComeOnePerItemFromItsAttributes() throws Exception {
        // Values sit in item attributes, not child elements. The four items give a full alert, a
        // bad link with no description, no date, and an RFC 822 style date that the parser leaves
        // unread.
        String feed = "<rss><channel>"
                + "<item title=\"Detour\" link=\"http://example.org/detour\" description=\"Route 10 detours\""
                + " pubDate=\"2026-12-01T08:00:00Z\"/>"
                + "<item title=\"Snow\" link=\"not a link\" pubDate=\"2026-12-02T06:30:00Z\"/>"
                + "<item title=\"Undated\"/><item title=\"Old style\" pubDate=\"Wed, 02 Dec 2026 06:30:00 GMT\"/>"
                + "</channel></rss>";
        List<TcatSystemAlert> alerts = new AlertParser().parseInputStream(
                new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        assertEquals(4, alerts.size());
        assertEquals("Detour", alerts.get(0).title);
        assertEquals("Route 10 detours", alerts.get(0).description);
        assertEquals("http://example.org/detour", alerts.get(0).link.toString());
        assertEquals(2026, alerts.get(0).published.getYear());
        // A bad link falls back to the site root.
        assertEquals("http://tcat.nextinsight.com", alerts.get(1).link.toString());
        assertNull(alerts.get(1).description);
        // A missing or unreadable date leaves that alert undated; the others stay.
        assertNull(alerts.get(2).published);
        assertEquals("Old style", alerts.get(3).title);
        assertNull(alerts.get(3).published);
    }

    @Test
    public void theRequestPostsThePlannersForm() throws Exception {
        HttpPost post = request().toPostRequest();
        assertEquals("http://tcat.nextinsight.com/index.php", post.getURI().toString());
        Map<String, String> form = new HashMap<>();
        for (NameValuePair pair : URLEncodedUtils.parse(post.getEntity())) {
            form.put(pair.getName(), pair.getValue());
        }
        // Only nine of the 28 fields are checked; radius is never set through the builder, yet it
        // is posted as 0.25.
        assertEquals(28, form.size());
        assertEquals("101", form.get("start"));
        assertEquals("201", form.get("end"));
        // Day 3 is WEDNESDAY counted from SUNDAY as 0. departure 0 and startampm 0 stand for
        // depart after and AM, matching setDepartAfter(true) and setAM(true).
        assertEquals("3", form.get("day"));
        assertEquals("0", form.get("departure"));
        assertEquals("10", form.get("starthours"));
        assertEquals("30", form.get("startminutes"));
        assertEquals("0", form.get("startampm"));
        assertEquals("1", form.get("transfers"));
        assertEquals("0.25", form.get("radius"));
    }

    @Test
    public void routeSuggestionsComeFromThePlannersPage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        HttpServer planner = TripPlannerServer.start(0);
        System.setProperty("tcat.planner.url", "http://127.0.0.1:" + planner.getAddress().getPort() + "/index.php");
        try {
            List<TcatRouteSuggestion> suggestions = TcatRouteWebResponseParser.getRouteSuggestions(request());
            assertEquals(2, suggestions.size());
            assertEquals("Stop 101 to stop 201, Wednesday, depart after 10:30 AM, 0 transfers",
                    suggestions.get(0).description);
            assertEquals("Stop 101 to stop 201, Wednesday, depart after 10:30 AM, 1 transfer",
                    suggestions.get(1).description);
        } finally {
            System.clearProperty("tcat.planner.url");
            planner.stop(0);
        }
    }
}
