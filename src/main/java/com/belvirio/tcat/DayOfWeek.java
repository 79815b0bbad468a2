package com.belvirio.tcat;

/**
 * Model of a day of week.
 * The first day is monday, and the last is sunday. (0-based ordinal)
 */
public enum DayOfWeek {
    /**
     * Declaration order sets the ordinals that TimeOfDay indexes by, with Monday as 0, so the
     * order must not change.
     */
    MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

    /**
     * Gets the 0-starting ordinal value of this with Sunday as the first day of the week, and
     * Saturday being the last.
     * @return 0-starting ordinal value of this with Sunday as the first day, and Saturday as the last.
     */
    public int toSundayBasedOrdinal() {
        // MONDAY (0) becomes 1 and SUNDAY (6) wraps to 0.
        return (ordinal() + 1) % 7;
    }
}
