/*
 * Static state shared between callers for the latest nearby-stop search, where each entry pairs a
 * stop with its distance and its stop times. It also holds the last location and converts between
 * meters and feet.
 */
package com.belvirio.android.goithaca2.utils;

import android.location.Location;

import com.belvirio.tcat.Stop;
import com.belvirio.tcat.StopTime;
import com.belvirio.tcat.misc.Pair;

import java.util.ArrayList;
import java.util.Collection;

public final class SearchHelper {
    public static ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>> searchResult = null;

    public static final Boolean lock = true;

    public static Location location;

    /**
     * Example: 100 m gives 328.084 ft.
     */
    public static double metersToFeet(double meters) {
        return meters * 3.28084;
    }

    /**
     * Example: 100 ft gives 30.48 m, so converting there and back returns almost exactly the start
     * value.
     */
    public static double feetToMeters(double feet) {
        return feet * 0.3048;
    }
}
