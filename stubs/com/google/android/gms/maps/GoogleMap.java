// Stand-in for the Maps SDK's GoogleMap (not the real library): it records the markers added and
// where the camera was moved, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }
}
