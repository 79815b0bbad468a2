package com.belvirio.tcat;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Representation of a stop time.
 */
public class StopTime implements Comparable<StopTime> {
    /**
     * Time the stop occurs.
     */
    public TimeOfDay time;

    /**
     * Route of bus this stoptime is on
     */
    public String route;

    /**
     * ID of the stop this stoptime occurs at
     */
    public int stopid;

    /**
     * Number of bytes to make a stoptime.
     * 21 = 2 + 16 + 3
     */
    public static final int BYTE_LENGTH = 2 + 16 + 3;

    /**
     * Creates a new stoptime with by copying an existing stoptime.
     *
     * @param obj Old stoptime to copy data from.
     */
    public StopTime(StopTime obj) {
        // TimeOfDay is mutable, so it is copied. The String route can be shared.
        time = new TimeOfDay(obj.time);
        route = obj.route;
        stopid = obj.stopid;
    }

    /**
     * Accepts a little-endian array of bytes whose structure is:
     * <p>
     * short stopid;
     * char routeName[16];
     * TimeOfDay time; (3 bytes)
     *
     * @param bytes Array of bytes that is to be turned into a stoptime.
     */
    public StopTime(byte[] bytes) {
        ByteBuffer buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);

        // Signed short, so ids above 32767 become negative.
        stopid = buf.getShort();

        byte[] strBytes = new byte[16];
        buf.get(strBytes, 0, 16);
        // If decoding fails, route stays null but the time is still read.
        try {
            route = StringUtils.getNullTerminatedString(strBytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] timeBytes = new byte[TimeOfDay.BYTE_LENGTH];
        buf.get(timeBytes, 0, TimeOfDay.BYTE_LENGTH);

        time = new TimeOfDay(timeBytes);
    }

    @Override
    public String toString() {
        return String.format("Stop %d, %s, %s", stopid, route, time.toString());
    }

    /**
     * Orders stoptimes based on the value of their contained {@link TimeOfDay} objects.
     */
    @Override
    public int compareTo(StopTime o) {
        // The day of week is ignored, so Monday 9:00 and Tuesday 9:00 compare equal.
        return time.compareTo(o.time);
    }
}
