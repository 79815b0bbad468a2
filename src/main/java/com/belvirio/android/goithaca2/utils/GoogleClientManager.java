/*
 * Holds a single process-wide GoogleApiClient in a static field, null until some caller assigns
 * it.
 */
package com.belvirio.android.goithaca2.utils;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleClientManager {
    public static GoogleApiClient googleApiClient = null;
}
