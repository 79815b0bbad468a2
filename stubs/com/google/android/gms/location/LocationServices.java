// Stand-in for Play services' fused location provider (not the real library): it hands on to
// android.location.LocationManager, GPS for high accuracy and the network provider otherwise, with
// updates on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();
        private final Map<LocationListener, GoogleApiClient> clients = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        /** The newest fix that either provider last had, or null when neither has one. */
        public Location getLastLocation(GoogleApiClient client) {
            Location gps = manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager(client).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (gps == null || (network != null && network.getTime() > gps.getTime())) {
                return network;
            }
            return gps;
        }

        /**
         * This stub uses one platform provider, GPS only for PRIORITY_HIGH_ACCURACY and network
         * otherwise, calls back on the main looper and returns nothing. Play services' fused
         * provider calls this three-argument form back on the calling thread's looper and returns
         * a PendingResult.
         */
        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listeners.put(listener, forward);
            clients.put(listener, client);
            String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            manager(client).requestLocationUpdates(provider, request.interval, 0, forward,
                    Looper.getMainLooper());
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            clients.remove(listener);
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                manager(client).removeUpdates(forward);
            }
        }

        /** A client's updates end with its connection: GoogleApiClient.disconnect() calls this. */
        public synchronized void disconnected(GoogleApiClient client) {
            for (LocationListener listener : new ArrayList<>(clients.keySet())) {
                if (clients.get(listener) == client) {
                    removeLocationUpdates(client, listener);
                }
            }
        }
    }
}
