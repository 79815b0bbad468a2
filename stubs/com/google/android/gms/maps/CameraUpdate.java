// Stand-in for the Maps SDK's CameraUpdate (not the real library): a new target, a new zoom, or
// both; null leaves that part as it is.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
