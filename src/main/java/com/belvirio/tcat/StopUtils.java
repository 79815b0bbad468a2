package com.belvirio.tcat;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.belvirio.tcat.misc.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

/**
 * Utilities for the functions that work on {@link Stop} objects.
 */
public final class StopUtils {
    private StopUtils() {
    }

    /**
     * Computes the distance between two points on earth using the Haversine formula.
     *
     * @param lat1 Latitude of location 1.
     * @param lat2 Latitude of location 2.
     * @param lon1 Longitude of location 1.
     * @param lon2 Longitude of location 2.
     * @param el1  Elevation of location 1.
     * @param el2  Location of location 2.
     * @return Distance in meters between the two locations.
     */
    public static double distance(double lat1, double lat2, double lon1,
                                  double lon2, double el1, double el2) {

        // Note the argument order: both latitudes, then both longitudes. Example: a 1-degree
        // latitude difference gives about 6371000 × π/180 ≈ 111195 m.
        Double latDistance = toRadians(lat2 - lat1);
        Double lonDistance = toRadians(lon2 - lon1);

        Double a = sin(latDistance / 2) * sin(latDistance / 2)
                + cos(toRadians(lat1)) * cos(toRadians(lat2))
                * sin(lonDistance / 2) * sin(lonDistance / 2);

        // a is the haversine of the central angle, and c is that angle in radians.
        Double c = 2 * atan2(sqrt(a), sqrt(1 - a));
        // Earth radius in kilometers, converted to meters
        double distance = 6371.0 * c * 1000;

        // The elevation difference is combined with the surface distance as sqrt(d² + h²). For
        // example, d = 300 m and h = 400 m give 500 m. Elevations must be in meters for this to
        // hold.
        double height = el1 - el2;

        distance = pow(distance, 2) + pow(height, 2);

        return sqrt(distance);
    }

    /**
     * Overload of {@link StopUtils#distance(double, double, double, double, double, double)} that
     * ignores elevation.
     *
     * @param lat1 Latitude of location 1.
     * @param lat2 Latitude of location 2.
     * @param lon1 Longitude of location 1.
     * @param lon2 Longitude of location 2.
     * @return Distance between the two locations, ignoring altitude.
     */
    public static double distance(double lat1, double lat2, double lon1, double lon2) {
        // Both elevations are 0, so the result is the pure surface distance.
        return distance(lat1, lat2, lon1, lon2, 0.0, 0.0);
    }

    /**
     * Retrieves the closest stops to a given (latitude, longitude) pair along with the distance to
     * each. The original collection is not modified.
     *
     * @param stops       {@link Collection} of {@link Stop} objects to search
     * @param lat         Latitude of location.
     * @param lon         Longitude of location
     * @param maxDistance Maximum distance the stop may be from the lat, lon position.
     * @return {@link Map} object mapping {@link Stop} objects to their
     * distance from the position supplied.
     */
    public static Map<Stop, Double> stopsNearLocation(Collection<Stop> stops,
                                                      final float lat, final float lon,
                                                      final float maxDistance) {
        // transform and filter build lazy views, so distances are recomputed on every pass: size()
        // and the loop below each compute them again. The HashMap fixes the values.
        Collection<Pair<Stop, Double>> pairs = Collections2.transform(stops,
                new Function<Stop, Pair<Stop, Double>>() {
                    @Override
                    public Pair<Stop, Double> apply(Stop stop) {
                        return new Pair<>(stop, distance(stop.latitude, lat,
                                stop.longitude, lon));
                    }
                });
        Collection<Pair<Stop, Double>> filteredPairs = Collections2.filter(pairs,
                new Predicate<Pair<Stop, Double>>() {
                    @Override
                    public boolean apply(Pair<Stop, Double> stopDoubleEntry) {
                        // Inclusive: a stop exactly at maxDistance is kept. maxDistance is in
                        // meters, the unit distance returns.
                        return stopDoubleEntry.second <= maxDistance;
                    }
                });

        // Stop defines no equals or hashCode, so keys are compared by identity. Two stops with
        // identical data both stay.
        Map<Stop, Double> out = new HashMap<>(filteredPairs.size());
        for (Pair<Stop, Double> pair : filteredPairs) {
            out.put(pair.first, pair.second);
        }

        return out;
    }

    /**
     * Given a collection of {@link Stop} objects and {@link StopTime} objects, and a time window,
     * and a center point, finds the stops that are close to the center point, and have stoptimes
     * within the given timewindow on the given day.
     *
     * @param stops       Collection of stops to search.
     * @param stopTimes   Collection of stoptimes to search.
     * @param time        Time of search.
     * @param start       Start of time window.
     * @param end         End of time window.
     * @param latitude    Latitude of center.
     * @param longitude   Longitude of center.
     * @param maxDistance Maximum distance from center.
     * @return ArrayList of {@link Stop} that satisfy the criteria given.
     */
    public static ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>>
    stopsNearLocationWithinTime(Collection<Stop> stops, Collection<StopTime> stopTimes,
                                TimeOfDay time, TimeOfDay start, TimeOfDay end,
                                float latitude, float longitude, float maxDistance) {
        // Copies of start, end and stopTimes keep the lazy filters below stable if the caller
        // later changes the originals.
        final TimeOfDay startd = new TimeOfDay(start);
        final TimeOfDay endd = new TimeOfDay(end);
        // Only the day of time is used. Its hour and minute are ignored.
        final DayOfWeek dayOfWeek = time.dayOfWeek;

        // Each result's Collection<StopTime> is a live filtered view over this copy. Every
        // iteration or size() call scans all stoptimes.
        final Collection<StopTime> st = new ArrayList<>(stopTimes);
        final Map<Stop, Double> stopsDistNearby = stopsNearLocation(stops, latitude, longitude,
                maxDistance);
        final Collection<Stop> justStops = stopsDistNearby.keySet();

        Collection<Pair<Stop, Collection<StopTime>>> stopsTimes = Collections2.transform(justStops,
                new Function<Stop, Pair<Stop, Collection<StopTime>>>() {
                    @Override
                    public Pair<Stop, Collection<StopTime>> apply(final Stop stop) {
                        return new Pair<>(stop,
                                Collections2.filter(st,
                                        new Predicate<StopTime>() {
                                            @Override
                                            public boolean apply(StopTime stopTime) {
                                                // The day is checked here because timeBetweenTimes
                                                // compares only hour and minute.
                                                return stopTime.stopid == stop.stopid &&
                                                        stopTime.time.dayOfWeek == dayOfWeek &&
                                                        StopTimeUtils.timeBetweenTimes(
                                                                stopTime.time,
                                                                startd, endd);
                                            }
                                        })
                        );
                    }
                });

        // Drops stops that have no matching stoptime in the window.
        stopsTimes = Collections2.filter(stopsTimes,
                new Predicate<Pair<Stop, Collection<StopTime>>>() {
                    @Override
                    public boolean apply(Pair<Stop, Collection<StopTime>> stopCollectionPair) {
                        return stopCollectionPair.second.size() > 0;
                    }
                });

        // Order follows HashMap key iteration, so results are not sorted by distance.
        ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>> out = new ArrayList<>();
        for (Pair<Stop, Collection<StopTime>> pair : stopsTimes) {
            out.add(new Pair<>(pair.first,
                    new Pair<>(stopsDistNearby.get(pair.first), pair.second)));
        }

        return out;
    }

    /**
     * Converts an array of native search results into a usable {@link ArrayList} of search results.
     * @param results Array of SearchResults.
     * @return ArrayList of Stop, Pair pairs. Each Stop in the array of searchResults is its own
     *          element, as well as the distance it is from the search point, and the stop times
     *          associated with it.
     */
    public static ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>>
            fromNativeResults(SearchResult[] results) {
        ArrayList<Pair<Stop, Pair<Double, Collection<StopTime>>>> out = new ArrayList<>();
        // Results keep the array order. Arrays.asList is backed by res.stopTimes, so changes to
        // either show in the other.
        for (SearchResult res : results) {
            out.add(new Pair<>(res.stop,
                   new Pair<>(res.distance, Arrays.asList(res.stopTimes))));
        }
        return out;
    }
}
