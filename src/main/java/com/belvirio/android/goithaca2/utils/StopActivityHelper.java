/*
 * Static fields carry a selected stop, its stop times and a day of week between callers; all start
 * null and must be assigned before use.
 */
package com.belvirio.android.goithaca2.utils;

import com.belvirio.tcat.DayOfWeek;
import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;

import java.util.ArrayList;

public final class StopActivityHelper {
    public static Stop stop = null;
    public static ArrayList<StopTime> relevantStopTimes = null;
    public static DayOfWeek dayOfWeek = null;
}
