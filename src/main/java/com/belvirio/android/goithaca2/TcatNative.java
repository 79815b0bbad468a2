/*
 * Loads the native library tcatjni when the class is first used and exposes its data setup and
 * nearby-stop search as static native methods.
 */
package com.belvirio.android.goithaca2;

import com.belvirio.tcat.SearchResult;
import com.belvirio.tcat.TimeOfDay;

public class TcatNative {
    static {
        System.loadLibrary("tcatjni");
    }

    public static native void initializeTcatData(byte[] input);

    public static native SearchResult[] stopsNearLocationWithinTime(TimeOfDay start, TimeOfDay end, TimeOfDay now,
                                                       float lon, float lat, float radius);
}
