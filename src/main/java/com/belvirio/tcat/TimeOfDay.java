package com.belvirio.tcat;

import java.nio.ByteBuffer;

import org.joda.time.DateTime;

/**
 * Representation of a time of day.
 */
public class TimeOfDay implements Comparable<TimeOfDay> {
    public static final int BYTE_LENGTH = 3;
    /**
     * Day of the week.
     */
    public DayOfWeek dayOfWeek;
    /**
     * Hour in 24-hour format.
     */
    public int hour;
    /**
     * Minute of the hour.
     */
    public int minute;

    /**
     * New time with the same values as an existing time.
     *
     * @param time Time to copy.
     */
    public TimeOfDay(TimeOfDay time) {
        dayOfWeek = time.dayOfWeek;
        hour = time.hour;
        minute = time.minute;
    }

    /**
     * Accepts a 3 byte array containing this information:
     * <p>
     * DayOfWeek dayOfWeek;
     * byte hour;
     * byte minute;
     *
     * @param bytes Array of bytes to turn into a TimeOfDay.
     */
    public TimeOfDay(byte[] bytes) {
        // Byte order doesn't matter, since only single bytes are read. dayIndex must be 0-6 with
        // Monday as 0, or indexing throws ArrayIndexOutOfBoundsException.
        ByteBuffer buf = ByteBuffer.wrap(bytes);

        byte dayIndex = buf.get();
        dayOfWeek = DayOfWeek.values()[dayIndex];
        hour = buf.get();
        minute = buf.get();
    }

    /**
     * Creates a TimeOfDay using a Joda Time DateTime.
     * Times before 4 AM are counted as late hours (24-27) of the previous day.
     *
     * @param time Joda Time DateTime to use as base.
     */
    public TimeOfDay(DateTime time) {
        // Joda numbers Monday 1 through Sunday 7. Subtracting 1 matches the DayOfWeek ordinals.
        int day = time.dayOfWeek().get();
        int hourOfDay = time.getHourOfDay();
        int min = time.getMinuteOfHour();

        day -= 1;

        // Example: Tuesday 02:15 becomes MONDAY 26:15, so late-night times stay on the previous
        // service day.
        if (hourOfDay >= 0 && hourOfDay < 4) {
            day = (day + 6) % 7;
            hourOfDay += 24;
        }

        this.dayOfWeek = DayOfWeek.values()[day];
        this.hour = hourOfDay;
        this.minute = min;
    }

    /**
     * Compares this time to another using a linearization to 1D.
     *
     * @param that Other time to compare to.
     * @return 1 if this time is larger than the other, 0 if equal, -1 if smaller.
     */
    @Override
    public int compareTo(TimeOfDay that) {
        // Day of week is ignored, and hours 24-27 sort after 23:59.
        return hour < that.hour ? -1 : (hour > that.hour ? 1 :
                (minute < that.minute ? -1 : (minute > that.minute ? 1 : 0)));
    }

    /**
     * Gets the 0-based ordinal of this TimeOfDay's day of week, with Monday as 0.
     *
     * @return Ordinal of this TimeOfDay's day of week.
     * @see DayOfWeek#ordinal()
     */
    public int dayOfWeekOrdinal() {
        return dayOfWeek.ordinal();
    }

    /**
     * String representation of the time. This is of the form:
     * [hour]:[minute] [AM/PM]
     *
     * @return String representing the time.
     */
    public String time() {
        StringBuilder sb = new StringBuilder();
        int hour = this.hour;
        boolean am = true;
        // Hours 24-27 map back to 12-3 AM. For example, 25:05 prints "1:05 AM" and 13:30 prints
        // "1:30 PM".
        if (hour > 12 && hour < 24) {
            hour -= 12;
            am = false;
        } else if (hour == 12) {
            am = false;
        } else if (hour == 24) {
            hour -= 12;
        } else if (hour > 24) {
            hour -= 24;
        }
        sb.append(hour).append(":").append(String.format("%02d", minute)).append(" ");
        sb.append(am ? "AM" : "PM");
        return sb.toString();
    }

    /**
     * String representation of this time. This is in the form:
     * [Day of Week] [Hour]:[Minute] [AM/PM]
     *
     * @return String representation of this time.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        DayOfWeek dow;
        // Hours past 23 belong to the next calendar day. For example, SUNDAY 25:10 prints "MONDAY
        // 1:10 AM".
        if (this.hour > 23) {
            dow = DayOfWeek.values()[(this.dayOfWeek.ordinal() + 1) % 7];
        } else {
            dow = this.dayOfWeek;
        }
        sb.append(dow.name());
        sb.append(" ");
        sb.append(time());
        return sb.toString();
    }
}
