// Stand-in for Google Maps' MarkerOptions (Google Play services maps): what GoogleMap.addMarker
// makes a Marker from.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Accepted; the map stand-in draws no marker. */
    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
