// Stand-in for Google Maps' CameraUpdateFactory (Google Play services maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return new CameraUpdate(current -> cameraPosition);
    }

    /** Moves the centre to latLng and keeps zoom and tilt. */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(current -> new CameraPosition.Builder()
                .target(latLng).zoom(current.zoom).tilt(current.tilt).build());
    }

    /** Moves the centre to latLng at that zoom and keeps the tilt. */
    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(current -> new CameraPosition.Builder()
                .target(latLng).zoom(zoom).tilt(current.tilt).build());
    }
}
