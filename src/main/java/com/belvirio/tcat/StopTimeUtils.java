package com.belvirio.tcat;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.Collection;

/**
 * Utility functions on {@link StopTime} objects.
 * Provides functions for checking if a stoptime occured in a given time period, and
 * filtering them by day of week.
 */
public final class StopTimeUtils {
    private StopTimeUtils() {
    }

    /**
     * Checks whether t lies between start and end, inclusive, ignoring the day of week.
     */
    public static boolean timeBetweenTimes(TimeOfDay t, TimeOfDay start, TimeOfDay end) {
        // No wrap-around: when start is later than end, nothing matches.
        return t.compareTo(start) >= 0 && t.compareTo(end) <= 0;
    }

    public static Collection<StopTime> betweenTimes(Collection<StopTime> stopTimes, TimeOfDay start, final TimeOfDay end) {
        // Returns a lazy view that reflects later changes to stopTimes. start and end are copied
        // because TimeOfDay is mutable and the predicate only runs when the view is iterated.
        final TimeOfDay s = new TimeOfDay(start);
        final TimeOfDay e = new TimeOfDay(end);
        return Collections2.filter(stopTimes, new Predicate<StopTime>() {
            @Override
            public boolean apply(StopTime stopTime) {
                return timeBetweenTimes(stopTime.time, s, e);
            }
        });
    }

    public static Collection<StopTime> onSameDay(Collection<StopTime> stopTimes, final DayOfWeek dayOfWeek) {
        return Collections2.filter(stopTimes, new Predicate<StopTime>() {
            @Override
            public boolean apply(StopTime stopTime) {
                // Needed alongside timeBetweenTimes, because time comparisons ignore the day.
                return stopTime.time.dayOfWeek == dayOfWeek;
            }
        });
    }
}
