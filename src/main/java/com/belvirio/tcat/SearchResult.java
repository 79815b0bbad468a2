/*
 * Plain holder for one stop, its distance and its stop times; StopUtils.fromNativeResults turns
 * arrays of these into pair lists.
 */
package com.belvirio.tcat;

/**
 * Representation of the resultant search information
 */
public class SearchResult {
    public Stop stop;
    public double distance;
    public StopTime[] stopTimes;

    public SearchResult(Stop _stop, double _distance, StopTime[] _stopTimes) {
        stop = _stop;
        distance = _distance;
        stopTimes = _stopTimes;
    }

    /**
     * Leaves stop and stopTimes null and distance 0 until they are assigned.
     */
    public SearchResult() {
        super();
    }
}
