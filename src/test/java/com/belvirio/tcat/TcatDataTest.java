/*
 * Checks the data layer against the bundled tcat.tcat file and small hand-made fixtures: parsing
 * and truncation of the binary file, the distance formula, the stop and time filters, and the
 * service-day rules of TimeOfDay and DayOfWeek. stop() and time() build fixtures without the file,
 * and time() packs a StopTime record by hand. No test shares state with another.
 */
package com.belvirio.tcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvirio.tcat.misc.Pair;

import org.joda.time.DateTime;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/** The .tcat format, and the distance and time rules the searches rest on. */
public class TcatDataTest {
    /**
     * The path is relative to the working directory, so the two tests that read it must run from
     * the project root.
     */
    private static final String DATA = "src/main/res/raw/tcat.tcat";

    private static Stop stop(int id, float lat, float lon) {
        Stop stop = new Stop();
        stop.stopid = id;
        stop.latitude = lat;
        stop.longitude = lon;
        return stop;
    }

    private static StopTime time(int stopId, String route, DayOfWeek day, int hour, int minute) {
        ByteBuffer buf = ByteBuffer.allocate(StopTime.BYTE_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
        // Record layout: a 2-byte stop id, the route name cut or zero-padded to 16 bytes, then one
        // byte each for day ordinal, hour and minute, 21 bytes in all, so BYTE_LENGTH must be at
        // least 21. Hours past 23, such as 25, mark times after midnight.
        buf.putShort((short) stopId).put(Arrays.copyOf(route.getBytes(), 16))
                .put((byte) day.ordinal()).put((byte) hour).put((byte) minute);
        return new StopTime(buf.array());
    }

    @Test
    public void theBundledFileGivesItsStopsAndStopTimes() throws IOException {
        Pair<ArrayList<Stop>, ArrayList<StopTime>> data =
                TcatDataExtractor.processInputStream(new FileInputStream(DATA));
        assertEquals(10, data.first.size());
        Stop green = data.first.get(0);
        assertEquals("Stop 101, Green St @ Commons, [42.439301, -76.497704]", green.toString());
        assertEquals("Downtown", green.area);
        assertEquals("Shelter, northbound side of Green St.", green.info);
        assertEquals("", green.picURL);
        assertEquals(4097, data.second.size());
        assertEquals("Stop 101, Route 10, MONDAY 6:00 AM", data.second.get(0).toString());
        assertEquals("Stop 102, Route 81, MONDAY 1:25 AM", data.second.get(4096).toString());
    }

    @Test
    public void aStreamCutShortThrows() throws IOException {
        byte[] whole = Files.readAllBytes(Paths.get(DATA));
        // Before the first token, inside a stop, inside a token, inside a stop time, inside the end.
        for (int length : new int[]{3, 300, Stop.BYTE_LENGTH + 2, 10 * (Stop.BYTE_LENGTH + 4) + 10, whole.length - 1}) {
            try {
                // A prefix that parses reaches fail(), whose AssertionError is not an IOException,
                // so it escapes the catch and fails the test.
                TcatDataExtractor.processInputStream(new ByteArrayInputStream(Arrays.copyOf(whole, length)));
                fail("read " + length + " bytes without the end token");
            } catch (IOException expected) {
            }
        }
    }

    @Test
    public void distanceIsHaversineInMetersWithElevation() {
        // One degree of latitude is about 111195 m, which matches a sphere of about 6371 km
        // radius; the arguments go lat1, lat2, lon1, lon2.
        assertEquals(111195, StopUtils.distance(42, 43, -76, -76), 1);
        // With both points on the same spot only the elevation gap is left: 400 - (100 - 200) =
        // 500.
        assertEquals(500, StopUtils.distance(42, 42, -76, -76, 400, 100 - 200), 1e-9);
        assertEquals(StopUtils.distance(42.4393, 42.4398, -76.4977, -76.4975),
                StopUtils.distance(42.4398, 42.4393, -76.4975, -76.4977), 1e-9);
    }

    @Test
    public void stopsNearLocationKeepsStopsUpToTheBoundInclusive() {
        Stop here = stop(1, 42.4393f, -76.4977f);
        Stop near = stop(2, 42.4398f, -76.4975f);
        Stop far = stop(3, 42.4471f, -76.4824f);
        // A bound of 0 still keeps here, at distance 0, so the bound is inclusive. near is about
        // 58 m off and far about 1.5 km, so a 100 m bound adds only near.
        Map<Stop, Double> found = StopUtils.stopsNearLocation(Arrays.asList(here, near, far), 42.4393f, -76.4977f, 0f);
        assertEquals(1, found.size());
        assertEquals(0.0, found.get(here), 0);

        found = StopUtils.stopsNearLocation(Arrays.asList(here, near, far), 42.4393f, -76.4977f, 100f);
        assertEquals(2, found.size());
        assertEquals(StopUtils.distance(near.latitude, 42.4393f, near.longitude, -76.4977f), found.get(near), 1e-9);
    }

    @Test
    public void stopsNearLocationWithinTimeKeepsNearStopsServedOnThatDayInTheWindow() {
        Stop served = stop(1, 42.4393f, -76.4977f);
        Stop otherDay = stop(2, 42.4394f, -76.4977f);
        Stop outside = stop(3, 42.4395f, -76.4977f);
        Stop far = stop(4, 42.4471f, -76.4824f);
        // Stops 2 and 3 lie about 11 and 22 m from the point, inside 100 m, so they drop out on
        // times alone: stop 2 runs only on THURSDAY and stop 3 only at 9:59. Stop 4 fails on
        // distance. Stop 1 keeps 10:00 and 11:00, the window's ends, and loses 11:01 and its
        // THURSDAY time.
        List<StopTime> times = Arrays.asList(
                time(1, "Route 10", DayOfWeek.WEDNESDAY, 10, 0),
                time(1, "Route 10", DayOfWeek.WEDNESDAY, 11, 0),
                time(1, "Route 10", DayOfWeek.WEDNESDAY, 11, 1),
                time(1, "Route 10", DayOfWeek.THURSDAY, 10, 30),
                time(2, "Route 11", DayOfWeek.THURSDAY, 10, 30),
                time(3, "Route 15", DayOfWeek.WEDNESDAY, 9, 59),
                time(4, "Route 30", DayOfWeek.WEDNESDAY, 10, 30));
        TimeOfDay start = new TimeOfDay(new DateTime(2026, 12, 16, 10, 0));
        TimeOfDay end = new TimeOfDay(new DateTime(2026, 12, 16, 11, 0));

        ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>> found = StopUtils.stopsNearLocationWithinTime(
                Arrays.asList(served, otherDay, outside, far), times, start, start, end, 42.4393f, -76.4977f, 100f);
        assertEquals(1, found.size());
        assertEquals(served, found.get(0).first);
        assertEquals(0.0, found.get(0).second.first, 0);
        assertEquals("[Stop 1, Route 10, WEDNESDAY 10:00 AM, Stop 1, Route 10, WEDNESDAY 11:00 AM]",
                found.get(0).second.second.toString());
    }

    @Test
    public void stopTimeFiltersMatchTheWindowInclusivelyAndTheDay() {
        List<StopTime> times = Arrays.asList(time(1, "Route 10", DayOfWeek.MONDAY, 9, 59),
                time(1, "Route 10", DayOfWeek.MONDAY, 10, 0), time(1, "Route 10", DayOfWeek.SUNDAY, 25, 0),
                time(1, "Route 10", DayOfWeek.MONDAY, 25, 1));
        // start is Monday 10:00, and end, at 1:00 AM Tuesday, is Monday hour 25. SUNDAY 25:00 is
        // kept at the inclusive end beside 10:00, so betweenTimes compares hour and minute but not
        // the day; 9:59 and 25:01 fall outside.
        TimeOfDay start = new TimeOfDay(new DateTime(2026, 12, 14, 10, 0));
        TimeOfDay end = new TimeOfDay(new DateTime(2026, 12, 15, 1, 0));
        assertEquals("[Stop 1, Route 10, MONDAY 10:00 AM, Stop 1, Route 10, MONDAY 1:00 AM]",
                StopTimeUtils.betweenTimes(times, start, end).toString());
        assertEquals(3, StopTimeUtils.onSameDay(times, DayOfWeek.MONDAY).size());
        // A time equal to both bounds counts as inside, but the same two values given as start,
        // end, start give false, so the argument order matters.
        assertTrue(StopTimeUtils.timeBetweenTimes(end, end, end));
        assertTrue(!StopTimeUtils.timeBetweenTimes(start, end, start));
    }

    @Test
    public void timeOfDayKeepsAfterMidnightOnThePreviousServiceDay() {
        // Before the cutoff a clock time stays on the previous service day with 24 added to the
        // hour (2 + 24 = 26), while toString and time() show the calendar day and clock.
        TimeOfDay late = new TimeOfDay(new DateTime(2026, 12, 15, 2, 15)); // a Tuesday
        assertEquals(DayOfWeek.MONDAY, late.dayOfWeek);
        assertEquals(26, late.hour);
        assertEquals("2:15 AM", late.time());
        assertEquals("TUESDAY 2:15 AM", late.toString());
        assertEquals(DayOfWeek.SUNDAY, new TimeOfDay(new DateTime(2026, 12, 14, 0, 0)).dayOfWeek);
        TimeOfDay morning = new TimeOfDay(new DateTime(2026, 12, 15, 4, 0));
        assertEquals("TUESDAY 4:00 AM", morning.toString());
        // morning is hour 4 and late is hour 26, and morning sorts first even though its service
        // day is later, so compareTo does not order by day first.
        assertTrue(morning.compareTo(late) < 0);

        // Hour 24 prints as 12:00 AM, and hours 12 to 23 print as PM; for example, 13 gives 1:30
        // PM.
        String[] expected = {"12:00 AM", "11:59 AM", "12:05 PM", "1:30 PM", "11:00 PM"};
        int[][] times = {{24, 0}, {11, 59}, {12, 5}, {13, 30}, {23, 0}};
        for (int i = 0; i < times.length; i++) {
            assertEquals(expected[i], time(1, "Route 10", DayOfWeek.MONDAY, times[i][0], times[i][1]).time.time());
        }
    }

    @Test
    public void sundayBasedOrdinalsStartAtSunday() {
        assertEquals(0, DayOfWeek.SUNDAY.toSundayBasedOrdinal());
        assertEquals(1, DayOfWeek.MONDAY.toSundayBasedOrdinal());
        assertEquals(6, DayOfWeek.SATURDAY.toSundayBasedOrdinal());
    }
}
